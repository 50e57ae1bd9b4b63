/*
 * Reads the program's Java sources as plain text and checks, with regular expressions, that each
 * resource bundle the code opens exists and holds the literal keys the code reads. The first test
 * makes three passes: it parses every file under two roots into a Source kept in sources; it finds
 * each getBundle assignment, works out its base name with eval, records it as a field of the class
 * and notes bundles that cannot be loaded; it then maps each getString call to a bundle through
 * bundleOf and field and checks its literal keys. All problems are reported together in one
 * failure. The second test asks IfcaImg for a small image of each IconName.
 */
package de.daldavik.infocable;

import static org.junit.jupiter.api.Assertions.assertTrue;

import de.daldavik.core.util.FileUtil;
import de.daldavik.core.util.ImgSize;
import de.daldavik.infocable.ui.util.icon.IconName;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * The texts come from resource bundles and the icons through IfcaImg. Every bundle a class of the
 * program opens must be on the class path and hold each literal key the class reads from it, and
 * every IconName must resolve to an image.
 */
class ResourcesTest {

    /**
     * Strings, text blocks and char literals (group 1) are matched next to the comments, so
     * comment markers inside a string are not taken for comments; parse keeps group 1 and drops
     * the comments.
     */
    private static final Pattern COMMENT = Pattern.compile("(\"\"\"[\\s\\S]*?\"\"\"|\"[^\"\\\\\\n]*+(?:\\\\.[^\"\\\\\\n]*+)*+\""
            + "|'[^'\\\\]*+(?:\\\\.[^'\\\\]*+)*+')|//[^\\n]*|/\\*[\\s\\S]*?\\*/");
    /**
     * Group 1 is the assigned name; end() lies just past the opening parenthesis of getBundle,
     * hence end() - 1 as its index.
     */
    private static final Pattern BUNDLE = Pattern.compile("(\\w+)\\s*=\\s*(?:ResourceBundle\\s*\\.\\s*)?getBundle\\s*\\(");
    /**
     * Group 1 is the qualifier chain, such as "Msg.RB." or empty; the lookbehind stops a match
     * from starting after a dot or inside a word, so the chain is taken from its first name.
     */
    private static final Pattern LOOKUP = Pattern.compile("(?<![\\w.])((?:\\w+\\s*\\.\\s*)*)getString\\s*\\(");
    /**
     * A static getString with a String first parameter marks a class that wraps its own bundle
     * lookup.
     */
    private static final Pattern WRAPPER = Pattern.compile("static[^;{]*\\bgetString\\s*\\(\\s*(final\\s+)?String\\s");
    private static final Pattern LITERAL = Pattern.compile("\"([^\"]*)\"");

    /** A source file without comments, with the bundles its fields open (field name to base name). */
    private record Source(String pkg, String name, String superName, String text, Map<String, String> imports,
            Map<String, String> fields) {
    }

    /**
     * Fully qualified class name to its parsed source; the helpers that resolve names across
     * classes read it, so they are not static.
     */
    private final Map<String, Source> sources = new HashMap<>();

    @Test
    void everyBundleHoldsTheLiteralKeysItsClassesRead() throws IOException {
        for (String root : new String[] { "src/main/java/de/daldavik/infocable", "src/main/java/de/daldavik/ifca" }) {
            try (Stream<Path> files = Files.walk(Paths.get(root))) {
                for (Path file : files.filter(f -> f.toString().endsWith(".java")).toList()) {
                    // The class name comes from the file name; parse needs it to find that class's
                    // extends clause.
                    Source source = parse(Files.readString(file), file.getFileName().toString().replace(".java", ""));
                    sources.put(source.pkg() + "." + source.name(), source);
                }
            }
        }
        List<String> problems = new ArrayList<>();
        for (Source source : sources.values()) {
            for (Matcher bundle = BUNDLE.matcher(source.text()); bundle.find();) {
                // With first set, only the first argument, the base name, is evaluated, and any
                // further arguments are skipped.
                String base = eval(source, argument(source.text(), bundle.end() - 1, true));
                // The field is recorded even when its bundle cannot be loaded, so each key read
                // through it is reported as well.
                source.fields().put(bundle.group(1), base);
                if (missing(base, null)) {
                    problems.add(source.name() + ": no bundle " + base);
                }
            }
            // If every bundle field of a class has one base name, its wrapper's calls are mapped
            // there under the name "getString", which bundleOf looks up for a call without
            // receiver.
            if (WRAPPER.matcher(source.text()).find() && source.fields().values().stream().distinct().count() == 1) {
                source.fields().put("getString", source.fields().values().iterator().next());
            }
        }
        // This pass runs only after all fields are known, because field resolution reads the
        // fields of superclasses and imported classes.
        for (Source source : sources.values()) {
            for (Matcher lookup = LOOKUP.matcher(source.text()); lookup.find();) {
                String base = bundleOf(source, lookup.group(1).replaceAll("\\s", ""));
                String arg = base == null ? "+" : argument(source.text(), lookup.end() - 1, false);
                // A "+" in the arguments means a key built at run time, and nothing is checked;
                // with a "?" every literal is checked, e.g. flag ? "a" : "b" checks a and b;
                // otherwise only the first argument's literal counts.
                Matcher key = LITERAL.matcher(arg.contains("+") ? "" : arg.contains("?") ? arg : argument(source.text(), lookup.end() - 1, true));
                while (key.find()) {
                    if (missing(base, key.group(1))) {
                        problems.add(source.name() + ": no key " + key.group(1) + " in " + base);
                    }
                }
            }
        }
        assertTrue(problems.isEmpty(), () -> String.join("\n", problems));
    }

    @Test
    void everyIconNameResolvesThroughIfcaImg() {
        List<IconName> missing = Arrays.stream(IconName.values())
                .filter(iconName -> IfcaImg.getIcon(iconName, ImgSize.SMALL) == null).toList();
        assertTrue(missing.isEmpty(), () -> "no image for " + missing);
    }

    /**
     * True when the bundle cannot be loaded at all, or when a given key is absent; with a null key
     * a loadable bundle counts as present.
     */
    private static boolean missing(String base, String key) {
        try {
            return key != null && !ResourceBundle.getBundle(base).containsKey(key);
        } catch (MissingResourceException e) {
            return true;
        }
    }

    private static Source parse(String text, String name) {
        // Literals are put back quoted, so a $ or \ in them is not read as a group reference of
        // the replacement.
        String code = COMMENT.matcher(text).replaceAll(m -> m.group(1) == null ? "" : Matcher.quoteReplacement(m.group(1)));
        Matcher pkg = Pattern.compile("package\\s+([\\w.]+)\\s*;").matcher(code);
        Matcher ext = Pattern.compile("\\bclass\\s+" + name + "\\b[^{]*\\bextends\\s+(\\w+)").matcher(code);
        Map<String, String> imports = new HashMap<>();
        // Simple name to qualified name; a static import maps a member name to its full path,
        // which field uses, and wildcard imports do not match.
        for (Matcher imp = Pattern.compile("import\\s+(?:static\\s+)?([\\w.]+)\\s*;").matcher(code); imp.find();) {
            imports.put(imp.group(1).substring(imp.group(1).lastIndexOf('.') + 1), imp.group(1));
        }
        return new Source(pkg.find() ? pkg.group(1) : "", name, ext.find() ? ext.group(1) : null, code, imports,
                new HashMap<>());
    }

    /** The text inside the parentheses opening at open, or only up to its first comma. */
    private static String argument(String text, int open, boolean first) {
        // Counts parentheses from the one at open; for "(a, f(b, c))" with first set the result is
        // "a", without it "a, f(b, c)". Unbalanced text gives "".
        for (int i = open, depth = 0; i < text.length(); i++) {
            depth += text.charAt(i) == '(' ? 1 : text.charAt(i) == ')' ? -1 : 0;
            if (depth == 0 || first && depth == 1 && text.charAt(i) == ',') {
                return text.substring(open + 1, i);
            }
        }
        return "";
    }

    private Source source(Source from, String className) {
        // Resolves through the imports, else the same package; null when the class is not among
        // the parsed sources.
        return sources.get(from.imports().getOrDefault(className, from.pkg() + "." + className));
    }

    /** Evaluates a base name the way the program builds it. */
    private String eval(Source source, String expression) {
        // Rewrites String.format("%s.msg", e) as e+".msg", so the concatenation below handles both
        // forms.
        String expr = expression.replaceAll("\\s", "").replaceAll("^String\\.format\\(\"%s([^\"]*)\",(.*)\\)$", "$2+\"$1\"");
        StringBuilder base = new StringBuilder();
        for (String part : expr.split("\\+")) {
            Matcher type = Pattern.compile("(?:FileUtil\\.getPackagePath\\()?(\\w+)\\.class\\.(getName\\(\\)\\)|getPackage).*").matcher(part);
            Matcher constant = Pattern.compile("(?:(\\w+)\\.)?(\\w+)").matcher(part);
            if (part.startsWith("\"") || part.startsWith("'")) {
                base.append(part, 1, part.length() - 1);
            } else if (type.matches()) {
                String path = FileUtil.getPackagePath(source.imports().getOrDefault(type.group(1), source.pkg() + "." + type.group(1)));
                // For the getPackage form the slashes of the package path become dots.
                base.append(type.group(2).startsWith("getName") ? path : path.replace('/', '.'));
            } else if (constant.matches()) {
                Source holder = constant.group(1) == null ? source : source(source, constant.group(1));
                Matcher value = Pattern.compile("\\b" + constant.group(2) + "\\s*=\\s*([^;]+);").matcher(holder == null ? "" : holder.text());
                // A constant is found as "NAME = value;" in its holder and evaluated there; if
                // none is found the part is kept as written.
                base.append(value.find() ? eval(holder, value.group(1)) : part);
            }
        }
        return base.toString();
    }

    /** The base name of the bundle a getString call on the receiver ("", "X.", "X.Y.") reads, or null. */
    private String bundleOf(Source source, String receiver) {
        // Appending "getString" and splitting on dots gives [getString], [rb, getString] or [X,
        // rb, getString] for the three receiver forms.
        String[] parts = (receiver + "getString").split("\\.");
        String field = field(source, parts[0]);
        if (field != null || parts.length == 1) {
            // A bundle field or a bare call resolves only in one or two parts; longer chains
            // through a field give null.
            return parts.length <= 2 ? field : null;
        }
        Source holder = source(source, parts[0]);
        // Otherwise the first part is read as a class, so X.rb.getString reads the rb field of
        // class X.
        return holder == null || parts.length > 3 ? null : holder.fields().get(parts[1]);
    }

    /** A bundle field of the class, inherited or statically imported ("getString" for a wrapper class). */
    private String field(Source source, String name) {
        // A private bundle field of a superclass is not inherited, so such a class is passed over
        // and the search goes further up.
        Pattern hidden = Pattern.compile("private[^;=]*ResourceBundle\\s+" + name + "\\b");
        for (Source s = source; s != null; s = s.superName() == null ? null : source(s, s.superName())) {
            if (s.fields().containsKey(name) && (s == source || !hidden.matcher(s.text()).find())) {
                return s.fields().get(name);
            }
        }
        String member = source.imports().get(name);
        // A statically imported member "p.C.rb" resolves to field rb of class "p.C".
        Source holder = member == null ? null : sources.get(member.substring(0, member.lastIndexOf('.')));
        return holder == null ? null : holder.fields().get(name);
    }
}
