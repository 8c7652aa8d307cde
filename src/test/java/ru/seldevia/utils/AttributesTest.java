package ru.seldevia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.documentum.fc.client.DfQuery;
import com.documentum.fc.client.IDfPersistentObject;
import com.documentum.fc.client.IDfQuery;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.common.DfTime;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;

/** Attributes copied between objects, and text templates filled from an object. */
public class AttributesTest {
    private static IDfSession session;

    @BeforeClass
    public static void connect() throws Exception {
        session = TestSessions.open("attributes_test");
        IDfQuery query = new DfQuery();
        query.setDQL("CREATE TYPE attr_doc (attr_code string(16), attr_count integer, attr_date date, attr_tags string(32) REPEATING)"
                + " WITH SUPERTYPE dm_document PUBLISH");
        query.execute(session, IDfQuery.DF_QUERY).close();
    }

    private static IDfPersistentObject source() throws Exception {
        IDfPersistentObject source = session.newObject("attr_doc");
        source.setString("object_name", "O'Neil 50%");
        source.setString("attr_code", "C1");
        source.setInt("attr_count", 7);
        source.setTime("attr_date", new DfTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2020-03-04 17:45")));
        source.appendString("attr_tags", "t1");
        source.appendString("attr_tags", "t2");
        return source;
    }

    private static IDfPersistentObject target() throws Exception {
        IDfPersistentObject target = session.newObject("attr_doc");
        target.setString("object_name", "target");
        target.appendString("attr_tags", "old");
        return target;
    }

    private static void assertCustomCopied(IDfPersistentObject source, IDfPersistentObject target) throws Exception {
        assertEquals("C1", target.getString("attr_code"));
        assertEquals(7, target.getInt("attr_count"));
        assertEquals(source.getTime("attr_date").getDate(), target.getTime("attr_date").getDate());
        assertEquals(2, target.getValueCount("attr_tags"));
        assertEquals("t2", target.getRepeatingString("attr_tags", 1));
        assertEquals("target", target.getString("object_name"));
    }

    /** Custom attributes or the listed ones copied, templates filled, a date set to noon. */
    @Test
    public void copyAndFormat() throws Exception {
        IDfPersistentObject source = source();
        IDfPersistentObject target = target();
        DocbaseUtils.copyCustomAttributes(source, target, session);
        assertCustomCopied(source, target);
        target = target();
        Utils.copyAdditionalAttributes(source, target, session);
        assertCustomCopied(source, target);

        target = target();
        new DocbaseUtils().copyAttributes(source, target, Arrays.asList("object_name", "attr_tags"), session);
        assertEquals("O'Neil 50%", target.getString("object_name"));
        assertEquals("t1", target.getRepeatingString("attr_tags", 0));
        assertEquals("", target.getString("attr_code"));
        Utils.copyAttribute(source, target, "attr_count");
        assertEquals(7, target.getInt("attr_count"));

        Hashtable<String, String> table = new Hashtable<String, String>();
        table.put("attr_code", "from table");
        table.put("extra", "x'y");
        String format = "{object_name}|{object_name,String}|{object_name,Like}|{attr_code}|{extra}|{missing}";
        assertEquals("O'Neil 50%|O''Neil 50%|O'Neil 50\\%|C1|x'y|", DocbaseUtils.formatStringByAttributes(format, source, table));
        assertEquals("O''Neil 50%|O''Neil 50%|O'Neil 50\\%|C1|x''y|", DocbaseUtils.formatStringByAttributes(format, source, table, true));
        assertEquals("O'Neil 50%|O''Neil 50%|O'Neil 50\\%|C1|x'y|", Utils.formatStringByAttributes(format, source, table));
        assertEquals("O''Neil 50%|O''Neil 50%|O'Neil 50\\%|C1|x''y|", Utils.formatStringByAttributes(format, source, table, true));
        // a value holding braces is not filled again; an unclosed brace is left as it is
        table.put("braces", "{extra}");
        assertEquals("a{extra}b{c", DocbaseUtils.formatStringByAttributes("a{braces}b{c", null, table));
        assertEquals("a{extra}b{c", Utils.formatStringByAttributes("a{braces}b{c", null, table));

        DocbaseUtils.checkDateValue(source, "attr_date");
        assertEquals("2020-03-04 12:00:00", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(source.getTime("attr_date").getDate()));
        IDfPersistentObject empty = target();
        DocbaseUtils.checkDateValue(empty, "attr_date");
        assertNull(empty.getTime("attr_date").getDate());
    }
}
