/*
 * Turns the data in a SinkHolder into a byte array, either as JSON text or as protobuf bytes. The
 * constructor and each encode call run Bootstrap.init. encode then puts a fresh TargetAdapter into
 * the sink and builds a LogRecord from it, using the encoders from a0.LogEncoderConfig.CONFIG. The
 * config object is reused across calls, so encode rewrites two of its flags every time.
 */
package logging.encoding;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import l6.EncodingException;
import l6.ObjectEncoder;

public final class ProtoLogEncoder {

    public final SinkHolder sink;
    public final int flags;
    public com.google.android.gms.internal.ads.o8_2 config = new com.google.android.gms.internal.ads.o8_2();

    public ProtoLogEncoder(SinkHolder sink, int flags) {
        this.sink = sink;
        Bootstrap.init();
        this.flags = flags;
    }

    public final byte[] encode(int flags) {
        // Only flags 0 makes this true: 0^1 is 1, while 1^1 is 0 and 2^1 is 3. The parameter, not
        // the flags field set in the constructor, decides this and the output format.
        config.i = (flags ^ 1) == 1;
        config.g = false;
        TargetAdapter adapter = new TargetAdapter(config);

        // The sink outlives this call, so it keeps this adapter until the next encode replaces it.
        sink.adapter = adapter;

        Bootstrap.init();
        a0.LogEncoderConfig logging = a0.LogEncoderConfig.CONFIG;
        // Prepare output buffer.
        String payloadString = "";
        byte[] payload = null;

        // Encode as JSON when flags is 0, as protobuf otherwise.
        if (flags == 0) {
            LogRecord record = new LogRecord(sink);
            n6.e_2 options = new n6.e_2();
            logging.configure(options);
            // This is set after configure, so it overrides whatever the configuration put in
            // options.d.
            options.d = true;
            StringWriter stringWriter = new StringWriter();
            try {
                n6.f jsonWriter =
                        new n6.f(
                                stringWriter, options.a_4, options.b, options.c, options.d);
                jsonWriter.e(record);
                jsonWriter.g();
                jsonWriter.b.flush();
            } catch (IOException ignored) {
                // No IO is performed.
            }
            payloadString = stringWriter.toString();
        } else {
            LogRecord record = new LogRecord(sink);
            Snapshot snapshot = new Snapshot();
            logging.configure(snapshot);
            // Shallow copies of the snapshot's maps are handed to the writer.
            HashMap objectEncoders = new HashMap<>(snapshot.objectEncoders);
            HashMap valueEncoders = new HashMap<>(snapshot.valueEncoders);
            EncoderFlags encoderFlags = snapshot.encoderFlags;
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            try {
                ProtoWriter protoWriter = new ProtoWriter(outputStream, objectEncoders, valueEncoders, encoderFlags);
                ObjectEncoder backend = (ObjectEncoder) objectEncoders.get(LogRecord.class);
                // If no encoder is registered for LogRecord, the call fails with an
                // EncodingException naming the class.
                if (backend != null) {
                    backend.encode(record, protoWriter);
                } else {
                    throw new EncodingException(
                            "No encoder for ".concat(String.valueOf(LogRecord.class)));
                }
            } catch (IOException ignored) {
                // No IO is performed.
            }
            payload = outputStream.toByteArray();
        }

        /*
        * Encode the string.
        */
        try {
            // Only the JSON branch leaves payload null, so only JSON text is converted here;
            // protobuf bytes are returned as written.
            if (payload == null) {
                payload = payloadString.getBytes("utf-8");
            }
        } catch (UnsupportedEncodingException e) {
            throw new UnsupportedOperationException("Failed to covert logging to UTF-8 byte array", e);
        }

        return payload;
    }
}
