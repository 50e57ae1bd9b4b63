package de.daldavik.infocable.modules.searchx.ui.parameter.instance;

/**
 * Search parameters of the instance search, as read from the instance parameter panel.
 */
public interface XInstance {

    /**
     * Converts the UI wildcard expression of the name to an Oracle LIKE expression.
     */
    String getNameOracleLikeExpression();

    /**
     * Converts the UI wildcard expression of the alias to an Oracle LIKE expression.
     */
    String getAliasOracleLikeExpression();

    /* Returns the selected contact id. */
    long getApId();

    /* Returns the selected status id. */
    long getUsId();

    /* Returns the selected craft id. */
    long getGwId();

}
