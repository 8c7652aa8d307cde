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
        query.setDQL("CREATE TYPE b5_doc (b5_code string(16), b5_count integer, b5_date date, b5_tags string(32) REPEATING)"
                + " WITH SUPERTYPE dm_document PUBLISH");
        query.execute(session, IDfQuery.DF_QUERY).close();
    }

    private static IDfPersistentObject source() throws Exception {
        IDfPersistentObject source = session.newObject("b5_doc");
        source.setString("object_name", "O'Neil 50%");
        source.setString("b5_code", "C1");
        source.setInt("b5_count", 7);
        source.setTime("b5_date", new DfTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2020-03-04 17:45")));
        source.appendString("b5_tags", "t1");
        source.appendString("b5_tags", "t2");
        return source;
    }

    private static IDfPersistentObject target() throws Exception {
        IDfPersistentObject target = session.newObject("b5_doc");
        target.setString("object_name", "target");
        target.appendString("b5_tags", "old");
        return target;
    }

    private static void assertCustomCopied(IDfPersistentObject source, IDfPersistentObject target) throws Exception {
        assertEquals("C1", target.getString("b5_code"));
        assertEquals(7, target.getInt("b5_count"));
        assertEquals(source.getTime("b5_date").getDate(), target.getTime("b5_date").getDate());
        assertEquals(2, target.getValueCount("b5_tags"));
        assertEquals("t2", target.getRepeatingString("b5_tags", 1));
        assertEquals("target", target.getString("object_name"));
    }

    /** B5: custom attributes or the listed ones copied, templates filled, a date set to noon. */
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
        new DocbaseUtils().copyAttributes(source, target, Arrays.asList("object_name", "b5_tags"), session);
        assertEquals("O'Neil 50%", target.getString("object_name"));
        assertEquals("t1", target.getRepeatingString("b5_tags", 0));
        assertEquals("", target.getString("b5_code"));
        Utils.copyAttribute(source, target, "b5_count");
        assertEquals(7, target.getInt("b5_count"));

        Hashtable<String, String> table = new Hashtable<String, String>();
        table.put("b5_code", "from table");
        table.put("extra", "x'y");
        String format = "{object_name}|{object_name,String}|{object_name,Like}|{b5_code}|{extra}|{missing}";
        assertEquals("O'Neil 50%|O''Neil 50%|O'Neil 50\\%|C1|x'y|", DocbaseUtils.formatStringByAttributes(format, source, table));
        assertEquals("O''Neil 50%|O''Neil 50%|O'Neil 50\\%|C1|x''y|", DocbaseUtils.formatStringByAttributes(format, source, table, true));
        assertEquals("O'Neil 50%|O''Neil 50%|O'Neil 50\\%|C1|x'y|", Utils.formatStringByAttributes(format, source, table));
        assertEquals("O''Neil 50%|O''Neil 50%|O'Neil 50\\%|C1|x''y|", Utils.formatStringByAttributes(format, source, table, true));
        // a value holding braces is not filled again; an unclosed brace is left as it is
        table.put("braces", "{extra}");
        assertEquals("a{extra}b{c", DocbaseUtils.formatStringByAttributes("a{braces}b{c", null, table));
        assertEquals("a{extra}b{c", Utils.formatStringByAttributes("a{braces}b{c", null, table));

        DocbaseUtils.checkDateValue(source, "b5_date");
        assertEquals("2020-03-04 12:00:00", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(source.getTime("b5_date").getDate()));
        IDfPersistentObject empty = target();
        DocbaseUtils.checkDateValue(empty, "b5_date");
        assertNull(empty.getTime("b5_date").getDate());
    }
}
