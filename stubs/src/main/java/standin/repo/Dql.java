/* Stand-in for the repository server: parses and runs the DQL that the library sends. Not the real product. */
package standin.repo;

import com.documentum.fc.client.IDfCollection;
import com.documentum.fc.client.IDfType;
import com.documentum.fc.common.DfException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Dql {
    private static final Pattern GET_PATH = Pattern.compile("(?is)EXECUTE\\s+GET_PATH\\s+FOR\\s+'([^']*)'\\s+WITH\\s+STORE\\s*=\\s*'((?:[^']|'')*)'");
    private static final Set<String> CLAUSES = new HashSet<String>(Arrays.asList("where", "enable", "order", "group"));

    private final Session session;
    private final String dql;
    private final List<String> tokens;
    private int pos;

    private Dql(Session session, String dql) throws DfException {
        this.session = session;
        this.dql = dql;
        this.tokens = tokenize(dql);
    }

    public static IDfCollection execute(Session session, String dql) throws DfException {
        String statement = dql == null ? "" : dql.trim();
        if (statement.matches("(?is)EXECUTE\\s+do_method\\b.*")) return DoMethod.execute(session, statement);
        Matcher getPath = GET_PATH.matcher(statement);
        if (getPath.matches()) {
            return result("result", IDfType.DF_STRING, ContentStore.getPath(session, getPath.group(1), getPath.group(2).replace("''", "'")));
        }
        synchronized (session.repository) {
            return new Dql(session, statement).statement();
        }
    }

    /** A collection of one row and one column. */
    static Collection result(String column, int dataType, Object value) {
        Map<String, List<Object>> row = new LinkedHashMap<String, List<Object>>();
        row.put(column, new ArrayList<Object>(Collections.singletonList(value)));
        return new Collection(Collections.singletonList(new AttrDef(column, dataType, false, 0)), Collections.singletonList(row));
    }

    // ---- tokens

    /** Words, numbers, symbols and string literals; a literal keeps its leading quote as a mark. */
    private List<String> tokenize(String text) throws DfException {
        List<String> result = new ArrayList<String>();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '\'') {
                StringBuilder literal = new StringBuilder("'");
                for (i++; ; i++) {
                    if (i >= text.length()) throw syntax();
                    if (text.charAt(i) == '\'') {
                        if (i + 1 < text.length() && text.charAt(i + 1) == '\'') {
                            literal.append('\'');
                            i++;
                        } else {
                            break;
                        }
                    } else {
                        literal.append(text.charAt(i));
                    }
                }
                i++;
                result.add(literal.toString());
            } else if (Character.isLetterOrDigit(c) || c == '_' || c == '.' || c == '$') {
                int start = i;
                while (i < text.length() && (Character.isLetterOrDigit(text.charAt(i)) || "_.$".indexOf(text.charAt(i)) >= 0)) i++;
                result.add(text.substring(start, i));
            } else if (i + 1 < text.length() && Arrays.asList("<>", "!=", "<=", ">=").contains(text.substring(i, i + 2))) {
                result.add(text.substring(i, i + 2));
                i += 2;
            } else {
                result.add(String.valueOf(c));
                i++;
            }
        }
        return result;
    }

    private DfException syntax() {
        return new DfException("[DM_QUERY_E_SYNTAX]error:  \"A Parser Error (syntax error) has occurred in the vicinity of: "
                + (tokens == null || pos >= tokens.size() ? "the end" : tokens.get(pos)) + " in " + dql + "\"");
    }

    private String peek(int ahead) {
        return pos + ahead < tokens.size() ? tokens.get(pos + ahead) : "";
    }

    private boolean at(String word) {
        return peek(0).equalsIgnoreCase(word);
    }

    private boolean accept(String word) {
        if (!at(word)) return false;
        pos++;
        return true;
    }

    private void expect(String word) throws DfException {
        if (!accept(word)) throw syntax();
    }

    private String next() throws DfException {
        if (pos >= tokens.size()) throw syntax();
        return tokens.get(pos++);
    }

    private static boolean isLiteral(String token) {
        return token.startsWith("'");
    }

    private String literal() throws DfException {
        String token = next();
        if (!isLiteral(token)) throw syntax();
        return token.substring(1);
    }

    /** A literal value: a string, a number, TRUE or FALSE. */
    private Object constant() throws DfException {
        String token = next();
        if (isLiteral(token)) return token.substring(1);
        if (token.equalsIgnoreCase("true") || token.equalsIgnoreCase("false")) return Boolean.valueOf(token);
        if (token.equals("-")) return negative(next());
        if (token.length() > 0 && Character.isDigit(token.charAt(0))) return number(token);
        throw syntax();
    }

    private Object negative(String token) throws DfException {
        Object n = number(token);
        return n instanceof Integer ? (Object) (-(Integer) n) : (Object) (-(Double) n);
    }

    private Object number(String token) throws DfException {
        try {
            return token.contains(".") ? (Object) Double.valueOf(token) : (Object) Integer.valueOf(token);
        } catch (NumberFormatException e) {
            throw syntax();
        }
    }

    private void end() throws DfException {
        if (pos != tokens.size()) throw syntax();
    }

    // ---- statements

    private IDfCollection statement() throws DfException {
        // Only SELECT, CREATE TYPE, CREATE ... OBJECT and ALTER TYPE are parsed here. Other
        // statements that DQL accepts, such as UPDATE ... OBJECTS or DELETE ... OBJECTS, end in a
        // syntax error.
        if (accept("select")) return select();
        if (accept("create")) return accept("type") ? createType() : createObject();
        if (accept("alter")) {
            expect("type");
            return alterType();
        }
        throw syntax();
    }

    private static class Source {
        TypeDef type;
        String alias;
        boolean all;
    }

    private static class Column {
        String alias;
        String attr;
        String name;
        Source source;
        AttrDef def;
    }

    /** The values of one row of the sources: an object for each source and a position in repeating values. */
    private static class Row {
        Map<Source, Map<String, List<Object>>> objects = new LinkedHashMap<Source, Map<String, List<Object>>>();
        int position = -1;
    }

    private IDfCollection select() throws DfException {
        boolean distinct = accept("distinct");
        List<Column> columns = new ArrayList<Column>();
        do {
            Column column = new Column();
            // Each selected item must be a plain or alias-qualified attribute name. DQL's * and
            // aggregates such as COUNT(*) fail here: * gives a not-an-attribute error from
            // source(), and COUNT( stops at expect("from").
            String ref = next();
            int dot = ref.indexOf('.');
            column.alias = dot < 0 ? null : ref.substring(0, dot);
            column.attr = ref.substring(dot + 1);
            column.name = accept("as") ? next() : column.attr;
            columns.add(column);
        } while (accept(","));
        expect("from");
        List<Source> sources = new ArrayList<Source>();
        do {
            Source source = new Source();
            source.type = session.repository.type(next());
            source.all = all();
            if (peek(0).matches("[A-Za-z_]\\w*") && !CLAUSES.contains(peek(0).toLowerCase())) source.alias = next();
            source.all |= all();
            sources.add(source);
        } while (accept(","));
        Condition where = accept("where") ? condition(sources) : null;
        boolean rowBased = false;
        // Only ROW_BASED has an effect; every other hint inside ENABLE (...), such as RETURN_TOP
        // 10, is consumed and ignored, so no row limit is applied as DQL would apply one.
        if (accept("enable")) {
            expect("(");
            while (!accept(")")) rowBased |= next().equalsIgnoreCase("row_based");
        }
        // ORDER BY and GROUP BY only keep a word from being taken as an alias; neither clause is
        // parsed, so a query that has one fails here with a syntax error, where DQL would sort or
        // group the rows.
        end();

        boolean anyRepeating = false;
        boolean idSelected = false;
        for (Column column : columns) {
            column.source = source(sources, column.alias, column.attr);
            column.def = column.source.type.attr(column.attr);
            anyRepeating |= column.def.repeating;
            idSelected |= column.attr.equalsIgnoreCase("r_object_id");
        }
        // Repeating values come whole in one row per object when r_object_id is selected, else one row per position
        boolean expand = anyRepeating && (rowBased || !idSelected);
        List<AttrDef> defs = new ArrayList<AttrDef>();
        for (Column column : columns) {
            defs.add(new AttrDef(column.name, column.def.dataType, column.def.repeating && !expand, column.def.length));
        }

        List<Map<String, List<Object>>> rows = new ArrayList<Map<String, List<Object>>>();
        Set<String> seen = new HashSet<String>();
        for (Row row : rows(sources, 0, new Row())) {
            if (!rowBased && where != null && !where.test(row)) continue;
            int count = 1;
            if (expand) {
                boolean single = false;
                count = 0;
                for (Column column : columns) {
                    if (column.def.repeating) count = Math.max(count, value(row, column).size());
                    else single = true;
                }
                if (count == 0 && single) count = 1;
            }
            for (int p = 0; p < count; p++) {
                row.position = expand ? p : -1;
                if (rowBased && where != null && !where.test(row)) continue;
                Map<String, List<Object>> result = new LinkedHashMap<String, List<Object>>();
                for (Column column : columns) {
                    List<Object> values = value(row, column);
                    if (expand && column.def.repeating) {
                        values = p < values.size() ? Collections.singletonList(values.get(p)) : Collections.emptyList();
                    }
                    result.put(column.name, new ArrayList<Object>(values));
                }
                if (!distinct || seen.add(result.toString())) rows.add(result);
            }
        }
        return new Collection(defs, rows);
    }

    private boolean all() throws DfException {
        if (at("(") && peek(1).equalsIgnoreCase("all") && peek(2).equals(")")) {
            pos += 3;
            return true;
        }
        return false;
    }

    private static List<Object> value(Row row, Column column) {
        List<Object> values = row.objects.get(column.source).get(column.def.name);
        return values == null ? Collections.emptyList() : values;
    }

    /** The source that an attribute belongs to: the one of the alias, or the first whose type has it. */
    private Source source(List<Source> sources, String alias, String attr) throws DfException {
        for (Source source : sources) {
            if (alias != null ? alias.equalsIgnoreCase(source.alias) || alias.equalsIgnoreCase(source.type.name) : source.type.attr(attr) != null) {
                if (source.type.attr(attr) == null) break;
                return source;
            }
        }
        throw new DfException("[DM_QUERY_E_NOT_ATTRIBUTE]error:  \"You have specified an invalid attribute name (" + attr + ") in " + dql + "\"");
    }

    /** Every combination of the objects of the sources; without (ALL) only current versions of sysobjects. */
    private List<Row> rows(List<Source> sources, int index, Row prefix) {
        List<Row> result = new ArrayList<Row>();
        if (index == sources.size()) {
            result.add(prefix);
            return result;
        }
        Source source = sources.get(index);
        for (String id : session.repository.idsOf(source.type.name)) {
            Map<String, List<Object>> object = session.repository.objects.get(id);
            List<Object> labels = object.get("r_version_label");
            if (!source.all && source.type.isA("dm_sysobject") && labels != null && !labels.contains("CURRENT")) continue;
            Row row = new Row();
            row.objects.putAll(prefix.objects);
            row.objects.put(source, object);
            result.addAll(rows(sources, index + 1, row));
        }
        return result;
    }

    // ---- conditions

    private interface Condition {
        boolean test(Row row) throws DfException;
    }

    /** An operand: its candidate values in a row (all values of a repeating attribute under ANY). */
    private interface Operand {
        List<Object> values(Row row, boolean any) throws DfException;
    }

    private Condition condition(final List<Source> sources) throws DfException {
        final Condition left = conjunction(sources);
        if (!accept("or")) return left;
        final Condition right = condition(sources);
        return new Condition() {
            public boolean test(Row row) throws DfException {
                return left.test(row) || right.test(row);
            }
        };
    }

    private Condition conjunction(final List<Source> sources) throws DfException {
        final Condition left = negation(sources);
        if (!accept("and")) return left;
        final Condition right = conjunction(sources);
        return new Condition() {
            public boolean test(Row row) throws DfException {
                return left.test(row) && right.test(row);
            }
        };
    }

    private Condition negation(final List<Source> sources) throws DfException {
        if (accept("not")) {
            final Condition inner = negation(sources);
            return new Condition() {
                public boolean test(Row row) throws DfException {
                    return !inner.test(row);
                }
            };
        }
        if (accept("(")) {
            Condition inner = condition(sources);
            expect(")");
            return inner;
        }
        if (at("folder") && peek(1).equals("(")) return folder(sources.get(0));
        return predicate(sources, accept("any"));
    }

    /** FOLDER('path' [, DESCEND]) or FOLDER(ID('id') [, DESCEND]) on the first source's object. */
    private Condition folder(final Source source) throws DfException {
        pos += 2;
        final String folderId;
        if (accept("id")) {
            expect("(");
            folderId = literal();
            expect(")");
        } else {
            folderId = session.repository.folderIdByPath(literal());
        }
        final boolean descend = accept(",") && next().equalsIgnoreCase("descend");
        expect(")");
        return new Condition() {
            public boolean test(Row row) {
                return folderId != null && inFolder(row.objects.get(source), folderId, descend, new HashSet<Object>());
            }
        };
    }

    private boolean inFolder(Map<String, List<Object>> object, String folderId, boolean descend, Set<Object> visited) {
        List<Object> parents = object == null ? null : object.get("i_folder_id");
        if (parents == null) return false;
        for (Object parent : parents) {
            if (String.valueOf(parent).equalsIgnoreCase(folderId)) return true;
            if (descend && visited.add(parent) && inFolder(session.repository.objects.get(String.valueOf(parent)), folderId, true, visited)) return true;
        }
        return false;
    }

    private Condition predicate(List<Source> sources, final boolean any) throws DfException {
        final Operand left = operand(sources);
        final boolean not = accept("not");
        if (accept("in")) {
            expect("(");
            final List<Object> list = new ArrayList<Object>();
            do {
                list.add(constant());
            } while (accept(","));
            expect(")");
            return new Condition() {
                public boolean test(Row row) throws DfException {
                    for (Object value : left.values(row, any)) {
                        for (Object item : list) {
                            if (compare(value, item) == 0) return !not;
                        }
                    }
                    return not;
                }
            };
        }
        if (accept("like")) {
            final Pattern pattern = like(literal());
            return new Condition() {
                public boolean test(Row row) throws DfException {
                    for (Object value : left.values(row, any)) {
                        if (value != null && pattern.matcher(value.toString()).matches()) return !not;
                    }
                    return not;
                }
            };
        }
        if (accept("is")) {
            final boolean isNot = accept("not");
            String kind = next().toLowerCase();
            if (!kind.startsWith("null")) throw syntax();
            return new Condition() {
                public boolean test(Row row) throws DfException {
                    for (Object value : left.values(row, any)) {
                        if (value == null || value.toString().length() == 0 || value.equals(Repository.NULL_ID)) return !isNot;
                    }
                    return isNot;
                }
            };
        }
        if (not) throw syntax();
        final String op = next();
        if (!Arrays.asList("=", "<>", "!=", "<", ">", "<=", ">=").contains(op)) throw syntax();
        final Operand right = operand(sources);
        return new Condition() {
            public boolean test(Row row) throws DfException {
                for (Object a : left.values(row, any)) {
                    for (Object b : right.values(row, false)) {
                        int c = compare(a, b);
                        boolean match = op.equals("=") ? c == 0 : op.equals("<") ? c < 0 : op.equals(">") ? c > 0
                                : op.equals("<=") ? c <= 0 : op.equals(">=") ? c >= 0 : c != 0;
                        if (match) return true;
                    }
                }
                return false;
            }
        };
    }

    private Operand operand(final List<Source> sources) throws DfException {
        String token = peek(0);
        if ((token.equalsIgnoreCase("upper") || token.equalsIgnoreCase("lower")) && peek(1).equals("(")) {
            final boolean upper = token.equalsIgnoreCase("upper");
            pos += 2;
            final Operand inner = operand(sources);
            expect(")");
            return new Operand() {
                public List<Object> values(Row row, boolean any) throws DfException {
                    List<Object> result = new ArrayList<Object>();
                    for (Object value : inner.values(row, any)) {
                        result.add(value == null ? null : upper ? value.toString().toUpperCase() : value.toString().toLowerCase());
                    }
                    return result;
                }
            };
        }
        if (token.equalsIgnoreCase("id") && peek(1).equals("(")) {
            pos += 2;
            final String id = literal();
            expect(")");
            return constantOperand(id);
        }
        if (isLiteral(token) || token.equals("-") || token.equalsIgnoreCase("true") || token.equalsIgnoreCase("false")
                || (token.length() > 0 && Character.isDigit(token.charAt(0)))) {
            return constantOperand(constant());
        }
        next();
        int dot = token.indexOf('.');
        final Source source = source(sources, dot < 0 ? null : token.substring(0, dot), token.substring(dot + 1));
        final AttrDef def = source.type.attr(token.substring(dot + 1));
        return new Operand() {
            public List<Object> values(Row row, boolean any) {
                List<Object> values = row.objects.get(source).get(def.name);
                if (values == null) values = Collections.emptyList();
                if (def.repeating && any) return values;
                int index = def.repeating && row.position >= 0 ? row.position : 0;
                return Collections.singletonList(index < values.size() ? values.get(index) : null);
            }
        };
    }

    private static Operand constantOperand(final Object value) {
        return new Operand() {
            public List<Object> values(Row row, boolean any) {
                return Collections.singletonList(value);
            }
        };
    }

    /** Compares as numbers when either side is a number or a boolean, else as text. */
    static int compare(Object a, Object b) {
        if (a instanceof Number || b instanceof Number || a instanceof Boolean || b instanceof Boolean) {
            Double x = toNumber(a);
            Double y = toNumber(b);
            if (x != null && y != null) return x.compareTo(y);
        }
        if (a instanceof java.util.Date || b instanceof java.util.Date) {
            try {
                a = TypedObject.convert(a, IDfType.DF_TIME);
                b = TypedObject.convert(b, IDfType.DF_TIME);
                if (a != null && b != null) return ((java.util.Date) a).compareTo((java.util.Date) b);
            } catch (DfException e) {
                return -1;
            }
        }
        return String.valueOf(a == null ? "" : a).compareTo(String.valueOf(b == null ? "" : b));
    }

    private static Double toNumber(Object value) {
        if (value instanceof Number) return ((Number) value).doubleValue();
        if (value instanceof Boolean) return (Boolean) value ? 1.0 : 0.0;
        String text = String.valueOf(value);
        if (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("t")) return 1.0;
        if (text.equalsIgnoreCase("false") || text.equalsIgnoreCase("f")) return 0.0;
        try {
            return Double.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A LIKE pattern: % any text, _ any character, a backslash takes the next character as it is. */
    private static Pattern like(String pattern) {
        // A backslash always escapes the next character here and there is no ESCAPE clause,
        // whereas DQL's LIKE, as in SQL, takes its escape character only from an ESCAPE clause.
        StringBuilder regex = new StringBuilder();
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == '\\' && i + 1 < pattern.length()) regex.append(Pattern.quote(String.valueOf(pattern.charAt(++i))));
            else if (c == '%') regex.append(".*");
            else if (c == '_') regex.append('.');
            else regex.append(Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL);
    }

    // ---- schema and objects

    private int dataType(String name) throws DfException {
        String n = name.toLowerCase();
        if (n.equals("string") || n.equals("char")) return IDfType.DF_STRING;
        if (n.equals("integer") || n.equals("int") || n.equals("smallint")) return IDfType.DF_INTEGER;
        if (n.equals("boolean")) return IDfType.DF_BOOLEAN;
        if (n.equals("double") || n.equals("float")) return IDfType.DF_DOUBLE;
        if (n.equals("id")) return IDfType.DF_ID;
        if (n.equals("date") || n.equals("time")) return IDfType.DF_TIME;
        throw syntax();
    }

    /** An attribute definition: name, data type, optional length, optional REPEATING. */
    private AttrDef attrDef() throws DfException {
        String name = next().toLowerCase();
        int type = dataType(next());
        int length = 0;
        if (accept("(")) {
            length = (Integer) number(next());
            expect(")");
        }
        return new AttrDef(name, type, accept("repeating"), length);
    }

    private IDfCollection createType() throws DfException {
        String name = next().toLowerCase();
        List<AttrDef> attrs = new ArrayList<AttrDef>();
        expect("(");
        if (!accept(")")) {
            do {
                attrs.add(attrDef());
            } while (accept(","));
            expect(")");
        }
        expect("with");
        expect("supertype");
        String superName = next();
        accept("publish");
        end();
        if (session.repository.findType(name) != null) {
            throw new DfException("[DM_TYPE_MGR_E_TYPE_ALREADY_EXISTS]error:  \"Type " + name + " already exists.\"");
        }
        TypeDef type = new TypeDef(name, superName.equalsIgnoreCase("null") ? null : session.repository.type(superName));
        type.ownAttrs.addAll(attrs);
        session.repository.types.put(name, type);
        return result("new_object_id", IDfType.DF_ID, Repository.NULL_ID);
    }

    private IDfCollection alterType() throws DfException {
        TypeDef type = session.repository.type(next());
        if (accept("add")) {
            do {
                AttrDef attr = attrDef();
                type.ownAttrs.add(attr);
                for (String id : session.repository.idsOf(type.name)) {
                    Map<String, List<Object>> object = session.repository.objects.get(id);
                    if (!object.containsKey(attr.name)) {
                        object.put(attr.name, attr.repeating ? new ArrayList<Object>() : new ArrayList<Object>(Collections.singletonList(Repository.defaultValue(attr.dataType))));
                    }
                }
            } while (accept(","));
            accept("publish");
            end();
            return result("result", IDfType.DF_INTEGER, 1);
        }
        expect("modify");
        expect("(");
        String attrName = next();
        if (type.attr(attrName) == null) throw new DfException("[DM_QUERY_E_NOT_ATTRIBUTE]error:  \"Attribute " + attrName + " is not in type " + type.name + ".\"");
        expect("(");
        List<Object> data = new ArrayList<Object>();
        List<Object> display = new ArrayList<Object>();
        List<Object> comment = new ArrayList<Object>();
        boolean mapping = false;
        do {
            if (accept("mapping")) {
                mapping = true;
                expect("table");
                expect("(");
                do {
                    expect("value");
                    expect("=");
                    data.add(String.valueOf(constant()));
                    expect("display");
                    expect("=");
                    display.add(String.valueOf(constant()));
                    comment.add(accept("comment") && accept("=") ? String.valueOf(constant()) : "");
                } while (accept(","));
                expect(")");
            } else {
                // VALUE ASSISTANCE and other clauses leave the mapping as it is
                for (int depth = 0; depth > 0 || !(at(",") || at(")")); ) {
                    String token = next();
                    if (token.equals("(")) depth++;
                    if (token.equals(")")) depth--;
                }
            }
        } while (accept(","));
        expect(")");
        expect(")");
        accept("publish");
        end();
        if (mapping) {
            String locale = session.manager == null ? "en" : session.manager.locale;
            PersistentObject info = null;
            for (String id : session.repository.idsOf("dmi_dd_attr_info")) {
                Map<String, List<Object>> object = session.repository.objects.get(id);
                if (type.name.equals(Repository.single(object, "type_name")) && attrName.equalsIgnoreCase(Repository.single(object, "attr_name"))
                        && locale.equals(Repository.single(object, "nls_key"))) {
                    info = session.getObject(new com.documentum.fc.common.DfId(id));
                }
            }
            if (info == null) {
                info = (PersistentObject) session.newObject("dmi_dd_attr_info");
                info.setString("type_name", type.name);
                info.setString("attr_name", attrName.toLowerCase());
                info.setString("nls_key", locale);
            }
            info.values.put("map_data_string", data);
            info.values.put("map_display_string", display);
            info.values.put("map_description", comment);
            info.save();
        }
        return result("result", IDfType.DF_INTEGER, 1);
    }

    /** CREATE type OBJECT SET a = v, APPEND a = v, LINK 'path', ... */
    private IDfCollection createObject() throws DfException {
        String typeName = next();
        expect("object");
        PersistentObject object = (PersistentObject) session.newObject(typeName);
        if (!at("")) {
            do {
                if (accept("link")) {
                    ((SysObject) object).link(literal());
                } else {
                    boolean append = accept("append");
                    if (!append) expect("set");
                    // SET and APPEND take only a plain attribute name, so DQL's indexed form such
                    // as SET keywords[0] = 'x' fails at expect("=") here. INSERT, REMOVE, TRUNCATE
                    // and SETFILE are not parsed either.
                    String attr = next();
                    expect("=");
                    object.set(attr, append ? object.getValueCount(attr) : 0, constant());
                }
            } while (accept(","));
        }
        end();
        object.save();
        return result("object_created", IDfType.DF_ID, object.id());
    }
}
