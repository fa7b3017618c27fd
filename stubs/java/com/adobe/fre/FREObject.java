/*
 * Stand-in for Adobe AIR's com.adobe.fre API (AIR is the host program that loads the extension and
 * is not rebuilt here).
 */
package com.adobe.fre;

import java.util.HashMap;
import java.util.Map;

public class FREObject {
    private final Object mValue;
    private final Map<String, FREObject> mProperties = new HashMap<String, FREObject>();

    /** A plain ActionScript Object with no properties. */
    public FREObject() {
        this(null);
    }

    private FREObject(Object value) {
        mValue = value;
    }

    public static FREObject newObject(int value) throws FREWrongThreadException {
        // Never throws FREWrongThreadException in this stub, unlike AIR, which throws it for calls
        // made off the thread on which the runtime called the extension.
        return new FREObject(Integer.valueOf(value));
    }

    public static FREObject newObject(String value) throws FREWrongThreadException {
        return new FREObject(value);
    }

    public int getAsInt() throws FRETypeMismatchException, FREInvalidObjectException,
            FREWrongThreadException, IllegalStateException {
        if (!(mValue instanceof Integer)) {
            throw new FRETypeMismatchException("not an int: " + mValue);
        }
        return (Integer) mValue;
    }

    public String getAsString() throws FRETypeMismatchException, FREInvalidObjectException,
            FREWrongThreadException, IllegalStateException {
        if (mValue != null && !(mValue instanceof String)) {
            throw new FRETypeMismatchException("not a String: " + mValue);
        }
        return (String) mValue;
    }

    public FREObject getProperty(String name) {
        return mProperties.get(name);
    }

    public void setProperty(String name, FREObject value) throws FRETypeMismatchException,
            FREInvalidObjectException, FREASErrorException, FRENoSuchNameException,
            FREReadOnlyException, FREWrongThreadException, IllegalStateException {
        if (mValue != null) {
            throw new FRETypeMismatchException("a primitive has no properties");
        }
        mProperties.put(name, value);
    }
}
