/*
 * Writes DataFlash as comma-separated text lines to an output stream. Formats must be declared
 * with declareFormat before open: each gets an id from its declaration order and a record length
 * from computeLength. open then writes one FMT header line per declared format, in declaration
 * order because formats is a LinkedHashMap. writeRecord appends data lines only for names already
 * in formats, so a format declared after open has no FMT header but its data lines are still
 * written.
 */
package com.synetec.coreutils.dataflash;

import com.synetec.coreutils.StringUtils;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class DataFlashStreamWriter implements Closeable {
    private static final Logger logger = LoggerFactory.getLogger(DataFlashStreamWriter.class);
    private OutputStream output;
    private final Map<String, FormatRecord> formats;
    private final Map<String, Integer> fieldIds;
    private Map<String, Integer> fieldSizes;
    private boolean opened;

    {
        formats = new LinkedHashMap<>();
        fieldIds = new HashMap<>();
        fieldSizes = new HashMap<>();
        opened = false;
    }

    /**
     * Produces "NAME, v1, v2" followed by a newline and flushes after every record, so each line
     * reaches the stream as soon as it is written; names never declared are logged and dropped.
     */
    void writeRecord(String eventType, String... data) throws IOException {
        if (formats.containsKey(eventType)) {
            List<String> payload = new ArrayList<>();
            payload.add(eventType);
            payload.addAll(Arrays.asList(data));
            output.write(StringUtils.join(payload, ", ").getBytes());
            output.write('\n');
            output.flush();
        } else {
            logger.warn("Entry not declared in Format! Not writing to dataflash!");
        }
    }

    public void close() throws IOException {
        output.close();
        opened = false;
    }

    void declareFormat(FormatRecord format) {
        if (formats.containsKey(format.getName())) {
            logger.warn("Field already declared {}. Will overwrite.", format.getName());
        }
        formats.put(format.getName(), format);
        fieldIds.put(format.getName(), fieldIds.size() + 1);
        fieldSizes.put(format.getName(), computeLength(format.getFields()));
    }

    /**
     * Sums the byte sizes of the type letters in the first run of letters that the pattern finds
     * before a comma, then adds 3. For a matched run BBnNZ this gives 1+1+4+16+64 = 86, plus 3
     * makes 89. If nothing matches, the length is just 3.
     */
    private int computeLength(String fields) {
        List<String> symbols = FieldType.names();
        Matcher matcher = Pattern.compile(String.format(Locale.US, "([%s]+),", StringUtils.join(symbols))).matcher(fields);

        int length = 0;
        if (matcher.find()) {
            for (char type : matcher.group(1).toCharArray()) {
                length += FieldType.valueOf(String.valueOf(type)).getSize();
            }
        }
        length += 3; // Fixed overhead added to every record length

        return length;
    }

    /**
     * Only the first call while not opened takes the stream and writes headers; later calls are
     * ignored until close resets opened.
     */
    void open(OutputStream stream) throws IOException {
        if (!opened) {
            output = stream;
            writeFormatHeaders();
            opened = true;
        }
    }

    /**
     * Each header reads "FMT, id, length, name, fields", for example "FMT, 1, 89, FMT, BBnNZ,
     * Type, Length, Name, Format, Columns".
     */
    private void writeFormatHeaders() throws IOException {
        for (String key : formats.keySet()) {
            output.write(String.format(Locale.US, "FMT, %d, %d, %s, %s\n", fieldIds.get(key), fieldSizes.get(key), key, formats.get(key).getFields()).getBytes());
        }
    }
}
