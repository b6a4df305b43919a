/*
 * Wraps the given input stream in a StreamRecordSource and a DefaultDataFlashReader, then
 * registers every name-to-class pair held in customTypes on that new reader before returning it.
 */
package com.synetec.coreutils.dataflash;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class DataFlashReaderFactory {
    private Map<String, Class> customTypes;

    public DataFlashReaderFactory() {
        customTypes = new HashMap<>();
    }

    public DataFlashReader open(InputStream stream) {
        DefaultDataFlashReader reader = new DefaultDataFlashReader(new StreamRecordSource(stream));
        for (String name : customTypes.keySet()) {
            reader.registerCustomType(name, customTypes.get(name));
        }

        return reader;
    }
}
