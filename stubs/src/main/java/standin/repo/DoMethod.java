/* Stand-in for the repository server: EXECUTE do_method, running a registered server method. Not the real product. */
package standin.repo;

import com.documentum.fc.client.IDfCollection;
import com.documentum.fc.client.IDfSysObject;
import com.documentum.fc.client.IDfType;
import com.documentum.fc.common.DfException;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A server method is the dm_method object of that object_name; its method_verb names a Java class
 * with a public no-argument constructor and a method
 * {@code public int execute(Map<String, String[]> args, PrintWriter output)} (it may throw).
 * args holds each argument's values in the order given, the empty value sent as " " back as ""
 * and NULL as null, and "user_name": the install owner, the account the method runs as.
 * The int it returns is method_return_val; a throw gives -1 with the stack trace in the output.
 */
public class DoMethod {
    /**
     * The method class is loaded and run on a new thread inside this JVM, sharing its memory and
     * classes, while the real server runs a Java server method outside the client's process.
     */
    private static final Pattern STATEMENT = Pattern.compile("(?is)\\s*execute\\s+do_method\\s+with\\s+(.*)");
    private static final Pattern OPTION = Pattern.compile("(?s)\\s*(\\w+)\\s*=\\s*('(?:[^']|'')*'|[^,\\s]+)\\s*(,|$)");
    private static final Pattern ARGUMENT = Pattern.compile("(?s)\\s*-(\\S+)\\s+\"((?:\\\\\"|[^\"])*)\"");

    /** Runs the statement "EXECUTE do_method WITH ..." and answers its one row. */
    public static IDfCollection execute(Session session, String dql) throws DfException {
        Matcher statement = STATEMENT.matcher(dql);
        if (!statement.matches()) throw syntax(dql);
        Map<String, String> options = new HashMap<String, String>();
        Matcher option = OPTION.matcher(statement.group(1));
        for (int at = 0; at < statement.group(1).length(); at = option.end()) {
            if (!option.find(at) || option.start() != at) throw syntax(dql);
            String value = option.group(2);
            if (value.startsWith("'")) value = value.substring(1, value.length() - 1).replace("''", "'");
            options.put(option.group(1).toLowerCase(), value);
        }
        String name = options.get("method");
        if (name == null) throw syntax(dql);

        Map<String, String[]> args = arguments(options.containsKey("arguments") ? options.get("arguments") : "", dql);
        Map<String, List<Object>> row = new LinkedHashMap<String, List<Object>>();
        row.put("method_return_val", list(-1));
        row.put("launch_failed", list(Boolean.TRUE));
        row.put("result_doc_id", list(Repository.NULL_ID));

        Object method = null;
        Method entry = null;
        String verb = registeredVerb(session.repository, name);
        if (verb != null) {
            try {
                method = Class.forName(verb.trim()).getDeclaredConstructor().newInstance();
                entry = method.getClass().getMethod("execute", Map.class, PrintWriter.class);
            } catch (Exception e) {
                method = null;
            }
        }
        if (method != null) {
            args.put("user_name", new String[] { installOwner(session.repository) });
            StringWriter text = new StringWriter();
            Run run = new Run(method, entry, args, new PrintWriter(text));
            Thread thread = new Thread(run, name);
            thread.start();
            row.put("launch_failed", list(Boolean.FALSE));
            if (flag(options, "launch_async")) {
                row.put("method_return_val", list(0));
            } else {
                // Without TIME_OUT the timeout here is 0, and join(0) waits until the method ends;
                // the real server falls back on the method's own timeout_default instead.
                int timeout = options.containsKey("time_out") ? Integer.parseInt(options.get("time_out")) : 0;
                try {
                    thread.join(timeout * 1000L);
                } catch (InterruptedException e) {
                    throw new DfException(e);
                }
                if (thread.isAlive()) thread.interrupt();
                else row.put("method_return_val", list(run.result));
                if (flag(options, "save_results")) row.put("result_doc_id", list(saveResult(session, name, text.toString())));
            }
        }
        // The row has only these three columns; the result that the server's DO_METHOD returns
        // also carries others, such as timed_out, which this stub never reports.
        return new Collection(Arrays.asList(new AttrDef("method_return_val", IDfType.DF_INTEGER, false, 0),
                new AttrDef("launch_failed", IDfType.DF_BOOLEAN, false, 0), new AttrDef("result_doc_id", IDfType.DF_ID, false, 16)),
                Collections.singletonList(row));
    }

    /** The arguments as MethodUtils and ServerMethodQuery write them: -name "value" ..., a quote inside as \". */
    static Map<String, String[]> arguments(String text, String dql) throws DfException {
        Map<String, String[]> args = new LinkedHashMap<String, String[]>();
        Matcher argument = ARGUMENT.matcher(text);
        int at = 0;
        while (argument.find(at) && argument.start() == at) {
            String value = argument.group(2).replace("\\\"", "\"");
            value = value.equals(" ") ? "" : value.equals("NULL") ? null : value;
            String[] old = args.get(argument.group(1));
            String[] values = old == null ? new String[1] : Arrays.copyOf(old, old.length + 1);
            values[values.length - 1] = value;
            args.put(argument.group(1), values);
            at = argument.end();
        }
        if (text.substring(at).trim().length() > 0) throw syntax(dql);
        return args;
    }

    static String registeredVerb(Repository repository, String name) {
        for (String id : repository.idsOf("dm_method")) {
            Map<String, List<Object>> method = repository.objects.get(id);
            if (name.equals(Repository.single(method, "object_name"))) return Repository.single(method, "method_verb");
        }
        return null;
    }

    static String installOwner(Repository repository) {
        List<String> configs = repository.idsOf("dm_server_config");
        return configs.isEmpty() ? Repository.INSTALL_OWNER : Repository.single(repository.objects.get(configs.get(0)), "r_install_owner");
    }

    /** A new document holding the method's output text; its id. */
    static String saveResult(Session session, String methodName, String text) throws DfException {
        IDfSysObject document = (IDfSysObject) session.newObject("dm_document");
        document.setObjectName(methodName);
        document.setContentType("crtext");
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        byte[] bytes = text.getBytes();
        content.write(bytes, 0, bytes.length);
        document.setContent(content);
        document.save();
        return document.getObjectId().getId();
    }

    private static boolean flag(Map<String, String> options, String name) {
        String value = options.get(name);
        return value != null && (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("t") || value.equals("1"));
    }

    private static List<Object> list(Object value) {
        return new ArrayList<Object>(Collections.singletonList(value));
    }

    private static DfException syntax(String dql) {
        return new DfException("[DM_QUERY_E_SYNTAX]error:  \"A Parser Error (syntax error) has occurred in the vicinity of: " + dql + "\"");
    }

    /** The method running on its own thread, as a server runs it apart from the caller. */
    private static class Run implements Runnable {
        private final Object method;
        private final Method entry;
        private final Map<String, String[]> args;
        private final PrintWriter output;
        volatile int result = -1;

        Run(Object method, Method entry, Map<String, String[]> args, PrintWriter output) {
            this.method = method;
            this.entry = entry;
            this.args = args;
            this.output = output;
        }

        public void run() {
            try {
                result = (Integer) entry.invoke(method, args, output);
            } catch (InvocationTargetException e) {
                e.getCause().printStackTrace(output);
            } catch (Exception e) {
                e.printStackTrace(output);
            }
            output.flush();
        }
    }
}
