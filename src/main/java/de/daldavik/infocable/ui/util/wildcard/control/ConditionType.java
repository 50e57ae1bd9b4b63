/*
 * Enumerates the three ways a Condition's text is read: literally, with '*' and '?' wildcards, or
 * as a java.util.regex pattern. Each constant supplies its own label and explanatory text, read by
 * key through ConditionResourceUtil from the condition resource bundle.
 */
package de.daldavik.infocable.ui.util.wildcard.control;

/**
 * Modus der Interpretation der {@link Condition}.
 */
public enum ConditionType {
	/**
	 * Text ist wörtlich zu verstehen.
	 */
	Literal {
		@Override
		public String getText(){
			return ConditionResourceUtil.getString("5fbbaf55-2b2a-49e8-9426-08e4c4c78c3c");
		}
		
		@Override
		public String getInfo() {
			return ConditionResourceUtil.getString("955d8078-44fc-4346-ac9f-c8dd4f487d8b");
		}
	},

	/**
	 * Jokerzeichen '*' und '?' sind enthalten
	 */
	BasicWildCards{
		@Override
		public String getText() {
			return ConditionResourceUtil.getString("31028d80-a8f7-44ca-a6f0-6114d4ac65d3");		}
		
		@Override
		public String getInfo() {
			return ConditionResourceUtil.getString("6eaf9259-6fa0-4ae5-a093-7b5970c6623e");
		}
	},

	/**
	 * Reguläre Ausdrücke sind enthalten.
	 * 
	 * @see java.util.regex.Pattern
	 */
	RegularExpression{
		@Override
		public String getText() {
			return ConditionResourceUtil.getString("e5492c51-74e4-49a1-a5db-10862b9402d4");
		}
		
		@Override
		public String getInfo() {
			return ConditionResourceUtil.getString("e4ebda29-0353-4f5a-8ad1-c0d8afa0244f");
		}
	};
	
	/**
	 * Each constant overrides both methods with its own bundle keys; a key missing from the bundle
	 * makes ResourceBundle throw MissingResourceException.
	 */
	public abstract String getText();
	public abstract String getInfo();
	
}
