/* Stand-in for the repository server: attribute values of an object or of a query row. Not the real product. */
package standin.repo;

import com.documentum.fc.client.IDfType;
import com.documentum.fc.client.IDfTypedObject;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.DfId;
import com.documentum.fc.common.DfTime;
import com.documentum.fc.common.DfValue;
import com.documentum.fc.common.IDfAttr;
import com.documentum.fc.common.IDfId;
import com.documentum.fc.common.IDfTime;
import com.documentum.fc.common.IDfValue;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes attribute values held in a plain map of lists, keyed by each AttrDef's name,
 * with names matched ignoring case. Every getter and setter goes through convert, so values are
 * stored and returned in the attribute's data type.
 */
public class TypedObject implements IDfTypedObject {
    protected List<AttrDef> attrs;
    protected Map<String, List<Object>> values;

    public TypedObject(List<AttrDef> attrs, Map<String, List<Object>> values) {
        this.attrs = attrs;
        this.values = values;
    }

    protected AttrDef attrDef(String attrName) throws DfException {
        for (AttrDef a : attrs) {
            if (a.name.equalsIgnoreCase(attrName)) return a;
        }
        throw new DfException("[DM_API_E_BADATTRNAME]error:  \"Bad attribute name '" + attrName + "' for document/object.\"");
    }

    protected List<Object> list(String attrName) throws DfException {
        return values.get(attrDef(attrName).name);
    }

    protected Object value(String attrName, int index) throws DfException {
        List<Object> list = list(attrName);
        if (index >= list.size()) {
            if (index == 0) return Repository.defaultValue(attrDef(attrName).dataType);
            throw new DfException("[DM_API_E_BADINDEX]error:  \"Index " + index + " of " + attrName + " is out of range.\"");
        }
        return list.get(index);
    }

    /** The value converted to the attribute's data type, as the repository would store it. */
    public static Object convert(Object value, int dataType) throws DfException {
        if (value instanceof IDfId) value = ((IDfId) value).getId();
        if (value instanceof IDfTime) value = ((IDfTime) value).getDate();
        if (value instanceof DfValue) value = ((DfValue) value).getObject();
        try {
            switch (dataType) {
            case IDfType.DF_BOOLEAN:
                return value instanceof Boolean ? value : Boolean.valueOf("T".equalsIgnoreCase(String.valueOf(value)) || "true".equalsIgnoreCase(String.valueOf(value)) || "1".equals(String.valueOf(value)));
            case IDfType.DF_INTEGER:
                return value instanceof Number ? Integer.valueOf(((Number) value).intValue()) : Integer.valueOf(String.valueOf(value).trim().length() == 0 ? "0" : String.valueOf(value).trim());
            case IDfType.DF_DOUBLE:
                return value instanceof Number ? Double.valueOf(((Number) value).doubleValue()) : Double.valueOf(String.valueOf(value).trim().length() == 0 ? "0" : String.valueOf(value).trim());
            case IDfType.DF_TIME:
                if (value == null || value instanceof Date) return value;
                String text = String.valueOf(value).trim();
                return text.length() == 0 || text.equalsIgnoreCase("nulldate") ? null : new SimpleDateFormat(DfTime.DF_TIME_PATTERN).parse(text);
            default:
                return value == null ? "" : value instanceof Date ? new DfTime((Date) value).toString() : String.valueOf(value);
            }
        } catch (NumberFormatException e) {
            throw new DfException("[DM_API_E_BADVALUE]error:  \"Bad value " + value + "\"", e);
        } catch (ParseException e) {
            throw new DfException("[DM_API_E_BADVALUE]error:  \"Bad value " + value + "\"", e);
        }
    }

    protected void set(String attrName, int index, Object value) throws DfException {
        AttrDef a = attrDef(attrName);
        List<Object> list = values.get(a.name);
        Object v = convert(value, a.dataType);
        if (index < list.size()) list.set(index, v);
        else list.add(v);
    }

    public IDfId getObjectId() throws DfException {
        return getId("r_object_id");
    }

    public int getAttrCount() {
        return attrs.size();
    }

    public IDfAttr getAttr(int index) {
        return attrs.get(index);
    }

    public int findAttrIndex(String attrName) throws DfException {
        return attrs.indexOf(attrDef(attrName));
    }

    public boolean hasAttr(String attrName) {
        for (AttrDef a : attrs) {
            if (a.name.equalsIgnoreCase(attrName)) return true;
        }
        return false;
    }

    public boolean isAttrRepeating(String attrName) throws DfException {
        return attrDef(attrName).repeating;
    }

    public int getAttrDataType(String attrName) throws DfException {
        return attrDef(attrName).dataType;
    }

    public int getValueCount(String attrName) throws DfException {
        return list(attrName).size();
    }

    public String getString(String attrName) throws DfException {
        return getRepeatingString(attrName, 0);
    }

    public int getInt(String attrName) throws DfException {
        return getRepeatingInt(attrName, 0);
    }

    public boolean getBoolean(String attrName) throws DfException {
        return getRepeatingBoolean(attrName, 0);
    }

    public double getDouble(String attrName) throws DfException {
        return getRepeatingDouble(attrName, 0);
    }

    public IDfId getId(String attrName) throws DfException {
        return getRepeatingId(attrName, 0);
    }

    public IDfTime getTime(String attrName) throws DfException {
        return getRepeatingTime(attrName, 0);
    }

    public IDfValue getValue(String attrName) throws DfException {
        return getRepeatingValue(attrName, 0);
    }

    public String getRepeatingString(String attrName, int index) throws DfException {
        return (String) convert(value(attrName, index), IDfType.DF_STRING);
    }

    public int getRepeatingInt(String attrName, int index) throws DfException {
        return (Integer) convert(value(attrName, index), IDfType.DF_INTEGER);
    }

    public boolean getRepeatingBoolean(String attrName, int index) throws DfException {
        return (Boolean) convert(value(attrName, index), IDfType.DF_BOOLEAN);
    }

    public double getRepeatingDouble(String attrName, int index) throws DfException {
        return (Double) convert(value(attrName, index), IDfType.DF_DOUBLE);
    }

    public IDfId getRepeatingId(String attrName, int index) throws DfException {
        return new DfId((String) convert(value(attrName, index), IDfType.DF_STRING));
    }

    public IDfTime getRepeatingTime(String attrName, int index) throws DfException {
        return new DfTime((Date) convert(value(attrName, index), IDfType.DF_TIME));
    }

    public IDfValue getRepeatingValue(String attrName, int index) throws DfException {
        return new DfValue(value(attrName, index));
    }

    public void setString(String attrName, String value) throws DfException {
        set(attrName, 0, value);
    }

    public void setInt(String attrName, int value) throws DfException {
        set(attrName, 0, value);
    }

    public void setBoolean(String attrName, boolean value) throws DfException {
        set(attrName, 0, value);
    }

    public void setDouble(String attrName, double value) throws DfException {
        set(attrName, 0, value);
    }

    public void setId(String attrName, IDfId value) throws DfException {
        set(attrName, 0, value);
    }

    public void setTime(String attrName, IDfTime value) throws DfException {
        set(attrName, 0, value);
    }

    public void setValue(String attrName, IDfValue value) throws DfException {
        set(attrName, 0, value);
    }

    public void setRepeatingString(String attrName, int index, String value) throws DfException {
        set(attrName, index, value);
    }

    public void appendString(String attrName, String value) throws DfException {
        set(attrName, list(attrName).size(), value);
    }

    public void appendInt(String attrName, int value) throws DfException {
        set(attrName, list(attrName).size(), value);
    }

    public void appendBoolean(String attrName, boolean value) throws DfException {
        set(attrName, list(attrName).size(), value);
    }

    public void appendDouble(String attrName, double value) throws DfException {
        set(attrName, list(attrName).size(), value);
    }

    public void appendId(String attrName, IDfId value) throws DfException {
        set(attrName, list(attrName).size(), value);
    }

    public void appendTime(String attrName, IDfTime value) throws DfException {
        set(attrName, list(attrName).size(), value);
    }

    public void appendValue(String attrName, IDfValue value) throws DfException {
        set(attrName, list(attrName).size(), value);
    }

    public void removeAll(String attrName) throws DfException {
        list(attrName).clear();
    }

    /** The values of a repeating attribute, as strings. */
    public List<String> strings(String attrName) throws DfException {
        List<String> result = new ArrayList<String>();
        for (int i = 0; i < getValueCount(attrName); i++) result.add(getRepeatingString(attrName, i));
        return result;
    }
}
