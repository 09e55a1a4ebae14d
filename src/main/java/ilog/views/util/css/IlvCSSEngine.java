/*
 * Parses style sheet texts into a flat list of rules and answers which declarations apply to an
 * element of a CSS model. The inner Parser appends to the engine's rule list; each selector of a
 * comma group becomes its own Rule that shares the group's declarations and takes the next order
 * number. getDeclarations tests each rule's last compound against the element, then walks up the
 * parents of a Tree model for the earlier compounds. It sorts the matching rules by ascending
 * specificity and then order, and writes their declarations into a map, so a later write replaces
 * an earlier one for the same property.
 */
package ilog.views.util.css;

import ilog.views.util.styling.IlvStylingException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The rules of style sheets and their matching. A sheet holds rules
 * <code>selector, selector { property: value; ... }</code>, with
 * <code>/* *&#47;</code> comments and values in quotes where they hold
 * <code>;</code> or <code>}</code>. A selector is a chain of compound
 * selectors joined by white space (descendant) or <code>&gt;</code> (child);
 * a compound selector is a type or <code>*</code> followed by any number of
 * <code>#id</code>, <code>.class</code>, <code>[attr]</code> and
 * <code>[attr="value"]</code>. Of the declarations of a property that apply
 * to an element, that of the most specific selector wins (IDs, then classes
 * and attributes, then types), and among equals the last one.
 */
public class IlvCSSEngine implements Serializable {

    /**
     * Rules in parse order across all sheets; a rule's order field equals its index here, because
     * it is set to rules.size() just before the add.
     */
    private final List<Rule> rules = new ArrayList<Rule>();

    /**
     * Parses style sheets, the later ones winning over the earlier ones.
     * @param sheets The texts of the sheets.
     * @throws IlvStylingException at the first syntax error.
     */
    public IlvCSSEngine(String[] sheets) throws IlvStylingException {
        // Sheets are parsed in array order, so rules of later sheets get higher order numbers and
        // win ties of specificity.
        for (String sheet : sheets) {
            new Parser(sheet).parseSheet();
        }
    }

    /**
     * Returns the declarations that apply to an element, the winning one
     * for each property.
     * @param model The model of the element.
     * @param element The element.
     * @param classes CSS classes the element has besides those of the model,
     *        separated by white space, or <code>null</code>.
     * @param ids IDs the element matches besides that of the model, or <code>null</code>.
     */
    public IlvMapBasedApplicableDeclarationCollection getDeclarations(IlvCSSModel model, Object element,
                                                                       String classes, String[] ids) {
        List<Rule> matching = new ArrayList<Rule>();
        for (Rule rule : rules) {
            // The last compound is the subject of the selector; only it is tested with the extra
            // classes and IDs, while ancestors are tested with none.
            int last = rule.compounds.length - 1;
            if (rule.compounds[last].matches(model, element, classes, ids)
                && matchesAncestors(rule, last, model, element)) {
                matching.add(rule);
            }
        }
        // Ascending order puts the winner last. Example: `.b {color: blue}` (100) and `#a {color:
        // red}` (10000) both match; .b is written first, then #a overwrites color with red.
        matching.sort(Comparator.comparingInt((Rule r) -> r.specificity).thenComparingInt(r -> r.order));
        // A replaced value keeps the position where its property was first put, since the map is a
        // LinkedHashMap.
        IlvMapBasedApplicableDeclarationCollection result = new IlvMapBasedApplicableDeclarationCollection(16, 0.75f);
        for (Rule rule : matching) {
            for (String[] declaration : rule.declarations) {
                // Within one rule, a property declared twice takes its last value.
                result.put(declaration[0], declaration[1]);
            }
        }
        return result;
    }

    /** Tells whether the compounds before the index match the ancestors of the element. */
    private static boolean matchesAncestors(Rule rule, int index, IlvCSSModel model, Object element) {
        // No compounds are left to match, so the ancestors are irrelevant.
        if (index == 0) {
            return true;
        }
        // Tries each ancestor in turn, nearest first; the recursion continues from the ancestor
        // found, and backtracks to farther ancestors if the rest of the chain fails.
        for (Object a = parent(model, element); a != null; a = parent(model, a)) {
            if (rule.compounds[index - 1].matches(model, a, null, null)
                && matchesAncestors(rule, index - 1, model, a)) {
                return true;
            }
            // With a child combinator only the direct parent may match. Example: `a > b` on a b
            // whose parent is c and grandparent is a: c fails, so the result is false without
            // reaching a.
            if (rule.childCombinators[index - 1]) {
                return false;
            }
        }
        return false;
    }

    /**
     * A model that is not a Tree gives no parents, so any selector of two or more compounds never
     * matches its elements.
     */
    private static Object parent(IlvCSSModel model, Object element) {
        return (model instanceof IlvCSSModel.Tree) ? ((IlvCSSModel.Tree) model).getParent(element) : null;
    }

    /**
     * Adds the white-space separated tokens and returns the same set, so calls can nest to build a
     * union.
     */
    private static Set<String> split(String classes, Set<String> into) {
        if (classes != null) {
            for (String c : classes.trim().split("\\s+")) {
                into.add(c);
            }
        }
        return into;
    }

    /** A compound selector: type, ID, classes and attribute conditions of one element. */
    private static final class Compound implements Serializable {
        /**
         * Null for `*` or when no type is written; a null type matches any type.
         */
        String type;
        String id;
        final List<String> classes = new ArrayList<String>();
        final List<String> attributes = new ArrayList<String>();
        /**
         * Parallel to attributes: entry i is the required value of attribute i, or null when only
         * its presence is tested.
         */
        final List<String> values = new ArrayList<String>();

        boolean matches(IlvCSSModel model, Object element, String moreClasses, String[] moreIds) {
            if (type != null && !type.equals(model.getType(element))) {
                return false;
            }
            // The ID matches if it equals the model's ID or any of the extra IDs.
            if (id != null && !id.equals(model.getID(element))
                && (moreIds == null || !Arrays.asList(moreIds).contains(id))) {
                return false;
            }
            // Every class of the selector must be among the model's classes together with the
            // extra classes.
            if (!classes.isEmpty()
                && !split(moreClasses, split(model.getCSSclasses(element), new HashSet<String>())).containsAll(classes)) {
                return false;
            }
            for (int i = 0; i < attributes.size(); i++) {
                String value = model.getValue(element, attributes.get(i));
                // An attribute the model returns null for fails even a plain `[attr]`; a required
                // value must be equal as a string.
                if (value == null || (values.get(i) != null && !values.get(i).equals(value))) {
                    return false;
                }
            }
            return true;
        }
    }

    /** A selector with the declarations of its rule. */
    private static final class Rule implements Serializable {
        Compound[] compounds;
        /** Whether compound i and i+1 are joined by the child combinator. */
        boolean[] childCombinators;
        int specificity;
        int order;
        /**
         * The same list object is shared by every selector of a comma group.
         */
        List<String[]> declarations;
    }

    /**
     * Not static, so parsing adds rules to the enclosing engine's list.
     */
    private final class Parser {
        private final String text;
        /**
         * Index of the next unread character; each reading method advances it.
         */
        private int pos;

        Parser(String text) {
            this.text = text;
        }

        void parseSheet() throws IlvStylingException {
            skipSpace();
            while (pos < text.length()) {
                List<Rule> selectors = new ArrayList<Rule>();
                selectors.add(parseSelector());
                while (peek() == ',') {
                    pos++;
                    selectors.add(parseSelector());
                }
                expect('{');
                List<String[]> declarations = parseDeclarations();
                expect('}');
                // Selectors of one group get consecutive order numbers, in the order they were
                // written.
                for (Rule rule : selectors) {
                    rule.declarations = declarations;
                    rule.order = rules.size();
                    rules.add(rule);
                }
                skipSpace();
            }
        }

        private Rule parseSelector() throws IlvStylingException {
            List<Compound> compounds = new ArrayList<Compound>();
            List<Boolean> child = new ArrayList<Boolean>();
            skipSpace();
            while (true) {
                compounds.add(parseCompound());
                // The skipped space is the descendant combinator. Example: `a b` skips a space and
                // then sees b, so false is added; `a>b` sees '>' and adds true.
                boolean space = skipSpace();
                char c = peek();
                // Space before a comma or brace adds no combinator.
                if (c == ',' || c == '{') {
                    break;
                }
                if (c == '>') {
                    pos++;
                    skipSpace();
                    child.add(Boolean.TRUE);
                } else if (space) {
                    child.add(Boolean.FALSE);
                } else {
                    throw error("unexpected " + describe(c) + " in selector");
                }
            }
            Rule rule = new Rule();
            rule.compounds = compounds.toArray(new Compound[0]);
            rule.childCombinators = new boolean[child.size()];
            for (int i = 0; i < child.size(); i++) {
                rule.childCombinators[i] = child.get(i);
            }
            for (Compound c : rule.compounds) {
                // IDs weigh 10000, each class or attribute 100, a type 1, summed over the
                // compounds. Example: `div.a > #x` gives 1 + 100 + 10000 = 10101.
                rule.specificity += (c.id != null ? 10000 : 0) + 100 * (c.classes.size() + c.attributes.size())
                    + (c.type != null ? 1 : 0);
            }
            return rule;
        }

        private Compound parseCompound() throws IlvStylingException {
            Compound compound = new Compound();
            int start = pos;
            // `*` leaves the type null, the same as writing no type.
            if (peek() == '*') {
                pos++;
            } else {
                String type = ident();
                // An empty identifier means the compound starts with #, . or [, so it has no type.
                compound.type = type.isEmpty() ? null : type;
            }
            while (true) {
                char c = peek();
                if (c == '#') {
                    pos++;
                    // A second #id in the same compound replaces the first.
                    compound.id = requireIdent("an ID");
                } else if (c == '.') {
                    pos++;
                    compound.classes.add(requireIdent("a class"));
                } else if (c == '[') {
                    pos++;
                    skipSpace();
                    compound.attributes.add(requireIdent("an attribute").intern());
                    skipSpace();
                    String value = null;
                    if (peek() == '=') {
                        pos++;
                        skipSpace();
                        // The value is either quoted, returned without its quotes, or a bare
                        // identifier.
                        value = (peek() == '"' || peek() == '\'') ? quoted() : requireIdent("a value");
                        skipSpace();
                    }
                    compound.values.add(value);
                    expect(']');
                } else {
                    break;
                }
            }
            // Nothing was read, e.g. a selector that starts with ',' or '{'.
            if (pos == start) {
                throw error("selector expected, found " + describe(peek()));
            }
            return compound;
        }

        private List<String[]> parseDeclarations() throws IlvStylingException {
            List<String[]> declarations = new ArrayList<String[]>();
            skipSpace();
            while (peek() != '}') {
                String name = requireIdent("a property name");
                skipSpace();
                expect(':');
                StringBuilder value = new StringBuilder();
                // The value runs to the first ';' or '}' outside quotes; quoted parts are appended
                // without quotes, and a comment becomes a single space.
                while (pos < text.length() && peek() != ';' && peek() != '}') {
                    char c = peek();
                    if (c == '"' || c == '\'') {
                        value.append(quoted());
                    } else if (text.startsWith("/*", pos)) {
                        skipSpace();
                        value.append(' ');
                    } else {
                        value.append(c);
                        pos++;
                    }
                }
                // The value starts right after ':', so `color : red ;` collects " red " and trims
                // it to "red".
                String v = value.toString().trim();
                if (v.isEmpty()) {
                    throw error("no value for " + name);
                }
                declarations.add(new String[] { name, v });
                // The ';' may be left out before '}'.
                if (peek() == ';') {
                    pos++;
                }
                skipSpace();
                // Checked after each declaration, so a sheet ending inside braces fails here with
                // a clear message.
                if (pos >= text.length()) {
                    throw error("'}' expected at the end");
                }
            }
            return declarations;
        }

        private String quoted() throws IlvStylingException {
            // The string ends at the next occurrence of the same quote character.
            char quote = text.charAt(pos);
            int end = text.indexOf(quote, pos + 1);
            if (end < 0) {
                throw error("unclosed string");
            }
            String s = text.substring(pos + 1, end);
            pos = end + 1;
            return s;
        }

        /**
         * Reads letters, digits, '-' and '_' and may return an empty string; callers decide
         * whether that is allowed.
         */
        private String ident() {
            int start = pos;
            while (pos < text.length()
                   && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '-'
                       || text.charAt(pos) == '_')) {
                pos++;
            }
            return text.substring(start, pos);
        }

        private String requireIdent(String what) throws IlvStylingException {
            String s = ident();
            if (s.isEmpty()) {
                throw error(what + " expected, found " + describe(peek()));
            }
            return s;
        }

        /** Skips white space and comments; tells whether it skipped any. */
        private boolean skipSpace() throws IlvStylingException {
            int start = pos;
            while (pos < text.length()) {
                if (Character.isWhitespace(text.charAt(pos))) {
                    pos++;
                } else if (text.startsWith("/*", pos)) {
                    int end = text.indexOf("*/", pos + 2);
                    if (end < 0) {
                        throw error("unclosed comment");
                    }
                    pos = end + 2;
                } else {
                    break;
                }
            }
            return pos > start;
        }

        private char peek() {
            // '\0' stands for the end of the text, which describe turns into "the end".
            return pos < text.length() ? text.charAt(pos) : '\0';
        }

        private void expect(char c) throws IlvStylingException {
            if (peek() != c) {
                throw error("'" + c + "' expected, found " + describe(peek()));
            }
            pos++;
        }

        private String describe(char c) {
            return c == '\0' ? "the end" : "'" + c + "'";
        }

        private IlvStylingException error(String message) {
            // The line is 1-based and counts the newlines before the current position.
            int line = 1;
            for (int i = 0; i < pos && i < text.length(); i++) {
                if (text.charAt(i) == '\n') {
                    line++;
                }
            }
            return new IlvStylingException("line " + line + ": " + message);
        }
    }
}
