/*
 * Defines the protobuf-lite message EventHeaderProto, with two string fields, namespace and name,
 * and its Builder. The Builder changes a private message instance through copyOnWrite and the
 * message's private setters, and build hands that instance out. GeneratedMessageLite drives the
 * rest through dynamicMethod: it asks it for new instances, builders, merges, stream parsing and
 * the parser. The immutable DEFAULT_INSTANCE holds empty strings and is the prototype for every
 * builder and parse.
 */
package com.amazon.proto.avs.v20160207.header;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

/**
 * Outer holder for the message; its private constructor means it is never instantiated.
 */
public final class EventHeader {
  private EventHeader() {}
  /**
   * Empty because the message declares no extensions.
   */
  public static void registerAllExtensions(
      ExtensionRegistryLite registry) {
  }
  /**
   * Read-only view shared by the message and its Builder, so callers can read either one the same
   * way.
   */
  public interface EventHeaderProtoOrBuilder extends
      MessageLiteOrBuilder {

    String getNamespace();

    ByteString
        getNamespaceBytes();

    String getName();

    ByteString
        getNameBytes();
  }
  /**
   * EventHeaderProto holds two strings, namespace at field 1 and name at field 2. An empty string
   * counts as unset: it is not written and does not override on merge.
   */
  public static final class EventHeaderProto extends
      GeneratedMessageLite<
          EventHeaderProto, EventHeaderProto.Builder> implements
      EventHeaderProtoOrBuilder {
    /**
     * Fields start as empty strings, never null; the setters reject null, and the isEmpty checks
     * in writeTo, getSerializedSize and VISIT rely on that.
     */
    private EventHeaderProto() {
      namespace_ = "";
      name_ = "";
    }
    /**
     * Field numbers combine with wire type 2 into the tags read in MERGE_FROM_STREAM: (1 << 3) | 2
     * = 10 and (2 << 3) | 2 = 18.
     */
    public static final int NAMESPACE_FIELD_NUMBER = 1;
    private String namespace_;

    public String getNamespace() {
      return namespace_;
    }

    public ByteString
        getNamespaceBytes() {
      // Encodes the string anew on every call; nothing is cached.
      return ByteString.copyFromUtf8(namespace_);
    }

    /**
     * Private: only the Builder calls it, after copyOnWrite; a null value throws
     * NullPointerException before the field changes.
     */
    private void setNamespace(
        String value) {
      Objects.requireNonNull(value);
  
      namespace_ = value;
    }

    private void clearNamespace() {
      
      // Resets to the default instance's empty string, which writeTo then skips.
      namespace_ = getDefaultInstance().getNamespace();
    }

    private void setNamespaceBytes(
        ByteString value) {
      Objects.requireNonNull(value);
      // checkByteStringIsUtf8 throws IllegalArgumentException on invalid UTF-8, so the field never
      // holds a lossy decode.
      checkByteStringIsUtf8(value);
      namespace_ = value.toStringUtf8();
      
    }

    /**
     * name mirrors namespace in every method: the same null and UTF-8 checks and the same
     * empty-means-unset rule, at field number 2.
     */
    public static final int NAME_FIELD_NUMBER = 2;
    private String name_;

    public String getName() {
      return name_;
    }

    public ByteString
        getNameBytes() {
      return ByteString.copyFromUtf8(name_);
    }

    private void setName(
        String value) {
      Objects.requireNonNull(value);
  
      name_ = value;
    }

    private void clearName() {
      
      name_ = getDefaultInstance().getName();
    }

    private void setNameBytes(
        ByteString value) {
      Objects.requireNonNull(value);
      checkByteStringIsUtf8(value);
      name_ = value.toStringUtf8();
      
    }

    /**
     * Writes field 1 then field 2; empty strings write nothing, so a message with both fields
     * empty serializes to zero bytes.
     */
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      if (!namespace_.isEmpty()) {
        output.writeString(1, getNamespace());
      }
      if (!name_.isEmpty()) {
        output.writeString(2, getName());
      }
    }

    public int getSerializedSize() {
      // -1 means not yet computed; the first call caches the sum. Example: namespace
      // SpeechRecognizer (16 bytes) costs 1 tag byte + 1 length byte + 16 = 18, name Recognize
      // costs 1 + 1 + 9 = 11, total 29.
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (!namespace_.isEmpty()) {
        size += CodedOutputStream.computeStringSize(1, getNamespace());
      }
      if (!name_.isEmpty()) {
        size += CodedOutputStream.computeStringSize(2, getName());
      }
      memoizedSerializedSize = size;
      return size;
    }

    public static EventHeaderProto parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      // Every parseFrom overload hands DEFAULT_INSTANCE to GeneratedMessageLite as the prototype;
      // malformed bytes end in InvalidProtocolBufferException.
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static EventHeaderProto parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static EventHeaderProto parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static EventHeaderProto parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static EventHeaderProto parseFrom(InputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static EventHeaderProto parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static EventHeaderProto parseDelimitedFrom(InputStream input)
        throws IOException {
      // Expects a varint length before the message bytes, as written by writeDelimitedTo.
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static EventHeaderProto parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static EventHeaderProto parseFrom(
        CodedInputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static EventHeaderProto parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      // A builder starts from the default instance, so its getters read empty strings until a
      // setter runs.
      return (Builder) DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(EventHeaderProto prototype) {
      // mergeFrom copies only the prototype's non-empty fields, following the VISIT rule in
      // dynamicMethod.
      return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    public static final class Builder extends
        GeneratedMessageLite.Builder<
          EventHeaderProto, Builder> implements
        EventHeaderProtoOrBuilder {
      // Construct using com.amazon.proto.avs.v20160207.header.EventHeader.EventHeaderProto.newBuilder()
      private Builder() {
        // The builder works on a copy of DEFAULT_INSTANCE held in instance; copyOnWrite before
        // each setter keeps a message already returned by build from changing.
        super(DEFAULT_INSTANCE);
      }

      public String getNamespace() {
        // Getters read straight from instance and need no copyOnWrite.
        return instance.getNamespace();
      }

      public ByteString
          getNamespaceBytes() {
        return instance.getNamespaceBytes();
      }

      public Builder setNamespace(
          String value) {
        copyOnWrite();
        instance.setNamespace(value);
        return this;
      }

      public Builder clearNamespace() {
        copyOnWrite();
        instance.clearNamespace();
        return this;
      }

      public Builder setNamespaceBytes(
          ByteString value) {
        copyOnWrite();
        instance.setNamespaceBytes(value);
        return this;
      }

      public String getName() {
        return instance.getName();
      }

      public ByteString
          getNameBytes() {
        return instance.getNameBytes();
      }

      public Builder setName(
          String value) {
        copyOnWrite();
        instance.setName(value);
        return this;
      }

      public Builder clearName() {
        copyOnWrite();
        instance.clearName();
        return this;
      }

      public Builder setNameBytes(
          ByteString value) {
        copyOnWrite();
        instance.setNameBytes(value);
        return this;
      }
    }
    @SuppressWarnings({"unchecked", "fallthrough"})
    protected final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      // One case for each operation GeneratedMessageLite asks of the message.
      switch (method) {
        case NEW_MUTABLE_INSTANCE:
          return new EventHeaderProto();
        case IS_INITIALIZED:
          return DEFAULT_INSTANCE;
        case MAKE_IMMUTABLE:
          return null;
        case NEW_BUILDER:
          return new Builder();
        case VISIT:
          Visitor visitor = (Visitor) arg0;
          EventHeaderProto other = (EventHeaderProto) arg1;
          // Merges other into this: a non-empty string in other replaces this one, an empty one
          // leaves it; merging ("A", "B") with ("", "C") gives ("A", "C").
          namespace_ = visitor.visitString(!namespace_.isEmpty(), namespace_, !other.namespace_.isEmpty(), other.namespace_);
          name_ = visitor.visitString(!name_.isEmpty(), name_, !other.name_.isEmpty(), other.name_);
          MergeFromVisitor
              mergeFromVisitor = MergeFromVisitor.INSTANCE;
          return this;
        case MERGE_FROM_STREAM:
          boolean done = false;
          CodedInputStream input = (CodedInputStream) arg0;
          ExtensionRegistryLite extensionRegistry =
              (ExtensionRegistryLite) arg1;
            while (!done) {
              try {
                // 10 is field 1 (namespace), 18 is field 2 (name), both length-delimited.
                int tag = input.readTag();
                  // Tag 0 means the input has ended.
                  if (tag == 0) {
                    done = true;
                    break;
                }
                switch (tag) {
                  case 10: {
                    // readStringRequireUtf8 rejects invalid UTF-8; if a field number repeats, the
                    // last value read wins.
                    String s = input.readStringRequireUtf8();

                    namespace_ = s;
                    break;
                  }
                  case 18: {
                    String s = input.readStringRequireUtf8();

                    name_ = s;
                    break;
                  }
                  default: {
                    // Unknown fields are skipped so newer senders can add fields; skipField
                    // returns false on an end-group tag, which also ends the loop.
                    if (!input.skipField(tag)) {
                      done = true;
                    }
                    break;
                  }
                }
              } catch (InvalidProtocolBufferException e) {
                // Wrapped unchecked because dynamicMethod declares no checked exceptions;
                // setUnfinishedMessage attaches this message with the fields read so far.
                throw new RuntimeException(e.setUnfinishedMessage(this));
              } catch (IOException e) {
                throw new RuntimeException(
                    new InvalidProtocolBufferException(
                        e.getMessage()).setUnfinishedMessage(this));
              }
            }
            // fall through
          case GET_DEFAULT_INSTANCE:
            // Reached both directly and by falling through after a parse; the parsed values stay
            // in this, not in the returned default.
            return DEFAULT_INSTANCE;
          case GET_PARSER:
            // Double-checked locking on the volatile PARSER creates the parser once even when
            // threads ask for it at the same time.
            if (PARSER == null) {    
              synchronized (EventHeaderProto.class) {
                if (PARSER == null) {
                  PARSER = new DefaultInstanceBasedParser<EventHeaderProto>(DEFAULT_INSTANCE);
                }
              }
            }
            return PARSER;
      }
      throw new UnsupportedOperationException();
    }
    private static volatile Parser<EventHeaderProto> PARSER;
    private static final EventHeaderProto DEFAULT_INSTANCE;
    static {
      // Built once when the class loads and made immutable, since every builder and parse starts
      // from it.
      DEFAULT_INSTANCE = new EventHeaderProto();
      DEFAULT_INSTANCE.makeImmutable();
    }

    public static EventHeaderProto getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    public static com.google.protobuf.Parser<EventHeaderProto> parser() {
      // getParserForType reaches the GET_PARSER case of dynamicMethod.
      return DEFAULT_INSTANCE.getParserForType();
    }
  }
}
