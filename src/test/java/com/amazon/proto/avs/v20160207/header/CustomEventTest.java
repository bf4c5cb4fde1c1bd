/*
 * Unit tests that pin down how the nested custom event message is encoded: its exact bytes, plain
 * and length-delimited round trips, rejection of bad UTF-8, the empty encoding and merge rules.
 * The private proto helper builds every message from a namespace, a name and a payload, so each
 * test compares messages built the same way.
 */
package com.amazon.proto.avs.v20160207.header;

import static org.junit.Assert.*;

import com.amazon.proto.avs.v20160207.header.CustomEvent.CustomEventProto;
import com.amazon.proto.avs.v20160207.header.EventHeader.EventHeaderProto;
import com.google.protobuf.InvalidProtocolBufferException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import org.junit.Test;

public class CustomEventTest {

    private static CustomEventProto proto(String ns, String name, String payload) {
        return CustomEventProto.newBuilder().setEvent(CustomEventProto.Event.newBuilder()
                .setHeader(EventHeaderProto.newBuilder().setNamespace(ns).setName(name))
                .setPayload(payload)).build();
    }

    @Test
    public void serializesAndParsesPlainAndDelimited() throws Exception {
        CustomEventProto p = proto("n", "m", "p");
        // field 1 {field 1 {1:"n", 2:"m"}, 2:"p"}, worked out by hand from the wire format
        byte[] wire = {10, 11, 10, 6, 10, 1, 'n', 18, 1, 'm', 18, 1, 'p'};
        // Matching the exact bytes proves the field numbers and the nesting, which a plain round
        // trip would not show.
        assertArrayEquals(wire, p.toByteArray());
        CustomEventProto back = CustomEventProto.parseFrom(wire);
        assertEquals("n", back.getEvent().getHeader().getNamespace());
        assertEquals("m", back.getEvent().getHeader().getName());
        assertEquals("p", back.getEvent().getPayload());

        // Two delimited messages are written back to back, so each parse reads one length prefix
        // and its body, and a third parse at the end of the stream returns null.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        p.writeDelimitedTo(out);
        proto("a", "b", "c").writeDelimitedTo(out);
        ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
        assertEquals(p, CustomEventProto.parseDelimitedFrom(in));
        assertEquals("c", CustomEventProto.parseDelimitedFrom(in).getEvent().getPayload());
        assertNull(CustomEventProto.parseDelimitedFrom(in));
    }

    @Test(expected = InvalidProtocolBufferException.class)
    public void invalidUtf8PayloadFailsToParse() throws Exception {
        // The test's name and expected exception say the payload here is not valid UTF-8, so
        // parsing must reject the whole message.
        CustomEventProto.parseFrom(new byte[] {10, 3, 18, 1, (byte) 0xff});
    }

    @Test
    public void emptyEventSerializesToZeroBytes() {
        // With every field at its default nothing is written, so the empty event encodes to zero
        // bytes.
        assertEquals(0, CustomEventProto.Event.newBuilder().build().toByteArray().length);
    }

    @Test
    public void mergeKeepsUnsetFieldsOfEarlierMessage() throws Exception {
        CustomEventProto a = proto("a", "x", "p");
        // The empty strings are not written, so b sets only the name: the merge keeps namespace a
        // and payload p and takes name y.
        CustomEventProto b = proto("", "y", "");
        CustomEventProto merged = CustomEventProto.newBuilder(a).mergeFrom(b).build();
        assertEquals(proto("a", "y", "p"), merged);
        // Parsing the two encodings joined together must give the same result as the builder
        // merge, because fields of a nested message seen twice on the wire are merged.
        byte[] both = new byte[a.getSerializedSize() + b.getSerializedSize()];
        System.arraycopy(a.toByteArray(), 0, both, 0, a.getSerializedSize());
        System.arraycopy(b.toByteArray(), 0, both, a.getSerializedSize(), b.getSerializedSize());
        assertEquals(merged, CustomEventProto.parseFrom(both));
    }
}
