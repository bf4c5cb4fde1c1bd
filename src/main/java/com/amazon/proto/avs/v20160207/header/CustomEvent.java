/*
 * Defines two nested protocol-buffer lite messages: an outer message whose only field, number 1,
 * holds an optional Event, and that Event, which carries an optional header message (field 1) and
 * a UTF-8 string payload (field 2). Each message keeps its fields in private members that only
 * private setters change. Its Builder calls those setters after copyOnWrite, so a message already
 * built keeps its values. Writing emits only fields that are set or non-empty, and the computed
 * size is memoized. Parsing, merging, builder creation and parser lookup all go through
 * dynamicMethod, which the protobuf runtime calls with a MethodToInvoke selector.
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

public final class CustomEvent {
  /**
   * Holds only the nested types; the private constructor keeps the holder itself from being
   * instantiated.
   */
  private CustomEvent() {}
  /**
   * No extensions are declared here, so nothing is added to the registry.
   */
  public static void registerAllExtensions(
      ExtensionRegistryLite registry) {
  }
  /**
   * Outer message; an unset event is held as null and read back as Event's shared default
   * instance.
   */
  public static final class CustomEventProto extends
      GeneratedMessageLite<
          CustomEventProto, CustomEventProto.Builder> implements
      CustomEventProtoOrBuilder {
    private CustomEventProto() {
    }
    /**
     * Read-only view implemented by both Event and its Builder, so callers can inspect either one
     * through the same methods.
     */
    public interface EventOrBuilder extends
        MessageLiteOrBuilder {

      boolean hasHeader();

      EventHeader.EventHeaderProto getHeader();

      String getPayload();

      ByteString
          getPayloadBytes();
    }
    public static final class Event extends
        GeneratedMessageLite<
            Event, Event.Builder> implements
        EventOrBuilder {
      /**
       * The payload starts as the empty string rather than null, so writeTo, getSerializedSize and
       * the parser can call isEmpty on it without a null check.
       */
      private Event() {
        payload_ = "";
      }
      public static final int HEADER_FIELD_NUMBER = 1;
      /**
       * Null means the header was never set; hasHeader uses this to tell "unset" from "set to an
       * empty header".
       */
      private EventHeader.EventHeaderProto header_;

      public boolean hasHeader() {
        return header_ != null;
      }

      public EventHeader.EventHeaderProto getHeader() {
        // Never returns null: an unset header reads as the default header instance, so callers can
        // chain getters without checking hasHeader.
        return header_ == null ? EventHeader.EventHeaderProto.getDefaultInstance() : header_;
      }

      private void setHeader(EventHeader.EventHeaderProto value) {
        Objects.requireNonNull(value);
        header_ = value;
        
      }

      /**
       * The value is built at once, so later changes to builderForValue do not reach this message.
       */
      private void setHeader(
          EventHeader.EventHeaderProto.Builder builderForValue) {
        header_ = builderForValue.build();
        
      }

      /**
       * When a non-default header is already present, value is merged over it and buildPartial
       * skips the initialization check; otherwise value simply replaces the field.
       */
      private void mergeHeader(EventHeader.EventHeaderProto value) {
        if (header_ != null &&
            header_ != EventHeader.EventHeaderProto.getDefaultInstance()) {
          header_ =
            EventHeader.EventHeaderProto.newBuilder(header_).mergeFrom(value).buildPartial();
        } else {
          header_ = value;
        }
        
      }

      /**
       * Back to null, so hasHeader turns false and writeTo omits field 1 entirely.
       */
      private void clearHeader() {  header_ = null;
        
      }
    
      public static final int PAYLOAD_FIELD_NUMBER = 2;
      private String payload_;

      public String getPayload() {
        return payload_;
      }

      public ByteString
          getPayloadBytes() {
        // A new UTF-8 ByteString is encoded on every call; only the String form is stored.
        return ByteString.copyFromUtf8(payload_);
      }

      private void setPayload(
          String value) {
        // Rejecting null keeps the invariant that payload_ is never null.
        Objects.requireNonNull(value);
  
        payload_ = value;
      }

      private void clearPayload() {
        
        // The default instance's payload is the empty string, so a cleared payload writes nothing
        // on the wire.
        payload_ = getDefaultInstance().getPayload();
      }

      private void setPayloadBytes(
          ByteString value) {
        Objects.requireNonNull(value);
        // Bytes that are not valid UTF-8 are rejected before conversion, so the stored string
        // matches the bytes it came from.
        checkByteStringIsUtf8(value);
        payload_ = value.toStringUtf8();
        
      }
    
      /**
       * Fields go out in field-number order, header then payload. An empty payload is skipped, so
       * a cleared payload and one set to "" produce the same bytes and both parse back as "".
       */
      public void writeTo(CodedOutputStream output)
                          throws IOException {
        if (header_ != null) {
          output.writeMessage(1, getHeader());
        }
        if (!payload_.isEmpty()) {
          output.writeString(2, getPayload());
        }
      }
    
      public int getSerializedSize() {
        // -1 marks the size as not yet computed; any other value is returned as is.
        int size = memoizedSerializedSize;
        if (size != -1) return size;
    
        size = 0;
        if (header_ != null) {
          size += CodedOutputStream.computeMessageSize(1, getHeader());
        }
        if (!payload_.isEmpty()) {
          // Example: payload "hi" adds 1 tag byte, 1 length byte and 2 data bytes, so 4.
          size += CodedOutputStream.computeStringSize(2, getPayload());
        }
        memoizedSerializedSize = size;
        return size;
      }
    
      /**
       * Every parseFrom overload hands DEFAULT_INSTANCE to the runtime as the prototype; the
       * runtime reaches this class's MERGE_FROM_STREAM case below, and malformed input surfaces as
       * InvalidProtocolBufferException.
       */
      public static Event parseFrom(
          ByteString data)
          throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, data);
      }
      public static Event parseFrom(
          ByteString data,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, data, extensionRegistry);
      }
      public static Event parseFrom(byte[] data)
          throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, data);
      }
      public static Event parseFrom(
          byte[] data,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, data, extensionRegistry);
      }
      public static Event parseFrom(InputStream input)
          throws IOException {
        return GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, input);
      }
      public static Event parseFrom(
          InputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        return GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, input, extensionRegistry);
      }
      /**
       * Reads a varint length prefix first and then only that many bytes, so several messages can
       * follow one another on one stream.
       */
      public static Event parseDelimitedFrom(InputStream input)
          throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
      }
      public static Event parseDelimitedFrom(
          InputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
      }
      public static Event parseFrom(
          CodedInputStream input)
          throws IOException {
        return GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, input);
      }
      public static Event parseFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        return GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, input, extensionRegistry);
      }
    
      public static Builder newBuilder() {
        // Starts from the empty default instance; the builder copies it before the first change.
        return (Builder) DEFAULT_INSTANCE.toBuilder();
      }
      public static Builder newBuilder(Event prototype) {
        // The prototype's set fields are merged into a fresh builder, so the result starts as a
        // copy of prototype.
        return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
      }
    
      /**
       * Works on a private mutable message held in instance. Each setter calls copyOnWrite first,
       * so a message earlier returned by build() is not changed afterwards.
       */
      public static final class Builder extends
          GeneratedMessageLite.Builder<
            Event, Builder> implements
          EventOrBuilder {
        // Construct using com.amazon.proto.avs.v20160207.header.CustomEvent.CustomEventProto.Event.newBuilder()
        private Builder() {
          super(DEFAULT_INSTANCE);
        }
    
        public boolean hasHeader() {
          return instance.hasHeader();
        }

        public EventHeader.EventHeaderProto getHeader() {
          return instance.getHeader();
        }

        public Builder setHeader(EventHeader.EventHeaderProto value) {
          copyOnWrite();
          instance.setHeader(value);
          return this;
        }

        public Builder setHeader(
            EventHeader.EventHeaderProto.Builder builderForValue) {
          copyOnWrite();
          instance.setHeader(builderForValue);
          return this;
        }

        public Builder mergeHeader(EventHeader.EventHeaderProto value) {
          copyOnWrite();
          instance.mergeHeader(value);
          return this;
        }

        public Builder clearHeader() {  copyOnWrite();
          instance.clearHeader();
          return this;
        }
    
        public String getPayload() {
          return instance.getPayload();
        }

        public ByteString
            getPayloadBytes() {
          return instance.getPayloadBytes();
        }

        public Builder setPayload(
            String value) {
          copyOnWrite();
          instance.setPayload(value);
          return this;
        }

        public Builder clearPayload() {
          copyOnWrite();
          instance.clearPayload();
          return this;
        }

        public Builder setPayloadBytes(
            ByteString value) {
          copyOnWrite();
          instance.setPayloadBytes(value);
          return this;
        }
      }
      /**
       * Single entry point the runtime uses for per-message behaviour; each supported
       * MethodToInvoke value maps to one case, and any other value ends in
       * UnsupportedOperationException.
       */
      @SuppressWarnings({"unchecked", "fallthrough"})
      protected final Object dynamicMethod(
          MethodToInvoke method,
          Object arg0, Object arg1) {
        switch (method) {
          case NEW_MUTABLE_INSTANCE:
            return new Event();
          // A non-null answer reports the message as initialized; with no required fields this
          // case returns the non-null default instance unconditionally.
          case IS_INITIALIZED:
            return DEFAULT_INSTANCE;
          // The fields hold only strings and messages, so there is nothing further to freeze.
          case MAKE_IMMUTABLE:
            return null;
          case NEW_BUILDER:
            return new Builder();
          // The visitor decides, field by field, how this message's value and other's combine.
          // Presence is passed as non-null for the header and as non-empty for the payload.
          case VISIT:
            Visitor visitor = (Visitor) arg0;
            Event other = (Event) arg1;
            header_ = (EventHeader.EventHeaderProto) visitor.visitMessage(header_, other.header_);
            payload_ = visitor.visitString(!payload_.isEmpty(), payload_, !other.payload_.isEmpty(), other.payload_);
            MergeFromVisitor
                mergeFromVisitor = MergeFromVisitor.INSTANCE;
            return this;
          // Reads tag by tag into this instance until tag 0 or until skipField returns false.
          case MERGE_FROM_STREAM:
            boolean done = false;
            CodedInputStream input = (CodedInputStream) arg0;
            ExtensionRegistryLite extensionRegistry =
                (ExtensionRegistryLite) arg1;
              while (!done) {
                try {
                  int tag = input.readTag();
                    // readTag returns 0 once the input is exhausted.
                    if (tag == 0) {
                      done = true;
                      break;
                  }
                  switch (tag) {
                    // Tag 10 is field 1 with wire type 2 (1 << 3 | 2 = 10). If a header was
                    // already read, the new one is merged into the old, so two occurrences combine
                    // rather than the last one replacing the first.
                    case 10: {
                      EventHeader.EventHeaderProto.Builder subBuilder =
                      null;
                      if (header_ != null) {
                        subBuilder = header_.toBuilder();
                      }
                      header_ = input.readMessage(EventHeader.EventHeaderProto.parser(), extensionRegistry);
                      if (subBuilder != null) {
                        subBuilder.mergeFrom(header_);
                        header_ = subBuilder.buildPartial();
                      }
                      
                      break;
                    }
                    // Tag 18 is field 2 with wire type 2 (2 << 3 | 2 = 18). Invalid UTF-8 makes
                    // the read throw, and a repeated payload keeps only the last value.
                    case 18: {
                      String s = input.readStringRequireUtf8();
                      payload_ = s;
                      break;
                    }
                    // Unknown fields are skipped, not kept, so they do not reappear when this
                    // message is written again.
                    default: {
                      if (!input.skipField(tag)) {
                        done = true;
                      }
                      break;
                    }
                  }
                } catch (InvalidProtocolBufferException e) {
                  // Errors leave the loop as a RuntimeException whose cause is an
                  // InvalidProtocolBufferException carrying this partly filled message.
                  throw new RuntimeException(e.setUnfinishedMessage(this));
                } catch (IOException e) {
                  // A plain IOException is converted using only its message text.
                  throw new RuntimeException(
                      new InvalidProtocolBufferException(
                          e.getMessage()).setUnfinishedMessage(this));
                }
              }
              // fall through
            case GET_DEFAULT_INSTANCE:
              // Reached both on request and by fall-through after a stream merge, whose data is
              // already stored in this instance.
              return DEFAULT_INSTANCE;
            case GET_PARSER:
              // Lazy double-checked creation. PARSER is volatile, so the single parser built under
              // the class lock is visible to every thread.
              if (PARSER == null) {    
                synchronized (Event.class) {
                  if (PARSER == null) {
                    PARSER = new DefaultInstanceBasedParser<Event>(DEFAULT_INSTANCE);
                  }
                }
              }
              return PARSER;
        }
        throw new UnsupportedOperationException();
      }
      private static volatile Parser<Event> PARSER;
      private static final Event DEFAULT_INSTANCE;
      static {
        // Built once when the class loads and made immutable; the getters, the builders and every
        // parse method share it.
        DEFAULT_INSTANCE = new Event();
        DEFAULT_INSTANCE.makeImmutable();
      }
    
      public static Event getDefaultInstance() {
        return DEFAULT_INSTANCE;
      }
    
      public static com.google.protobuf.Parser<Event> parser() {
        // Resolves through the GET_PARSER case, so it returns the same lazily created parser.
        return DEFAULT_INSTANCE.getParserForType();
      }
    }
    public static final int EVENT_FIELD_NUMBER = 1;
    /**
     * Null means unset; hasEvent relies on it.
     */
    private Event event_;

    public boolean hasEvent() {
      return event_ != null;
    }

    public CustomEventProto.Event getEvent() {
      // Never returns null: an unset event reads as Event's default instance.
      return event_ == null ? CustomEventProto.Event.getDefaultInstance() : event_;
    }

    private void setEvent(CustomEventProto.Event value) {
      Objects.requireNonNull(value);
      event_ = value;
      
    }

    private void setEvent(
        CustomEventProto.Event.Builder builderForValue) {
      // The value is built at once, so later changes to builderForValue do not reach this message.
      event_ = builderForValue.build();
      
    }

    /**
     * Same rule as the header merge in Event: merge over an existing non-default event, otherwise
     * replace it.
     */
    private void mergeEvent(CustomEventProto.Event value) {
      if (event_ != null &&
          event_ != CustomEventProto.Event.getDefaultInstance()) {
        event_ =
          CustomEventProto.Event.newBuilder(event_).mergeFrom(value).buildPartial();
      } else {
        event_ = value;
      }
      
    }

    /**
     * Back to null, so the outer message serializes to zero bytes.
     */
    private void clearEvent() {  event_ = null;
      
    }
  
    /**
     * An unset event writes nothing; a set event is written as a length-delimited field 1, even
     * when that event is itself empty.
     */
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      if (event_ != null) {
        output.writeMessage(1, getEvent());
      }
    }
  
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      // Memoized as in Event. Example: an event holding only payload "hi" is 4 bytes, so the outer
      // size is 1 tag byte, 1 length byte and 4 bytes, giving 6.
      if (size != -1) return size;
  
      size = 0;
      if (event_ != null) {
        size += CodedOutputStream.computeMessageSize(1, getEvent());
      }
      memoizedSerializedSize = size;
      return size;
    }
  
    /**
     * The overloads mirror Event's and feed the MERGE_FROM_STREAM case below through
     * DEFAULT_INSTANCE.
     */
    public static CustomEventProto parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static CustomEventProto parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static CustomEventProto parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static CustomEventProto parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static CustomEventProto parseFrom(InputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static CustomEventProto parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static CustomEventProto parseDelimitedFrom(InputStream input)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static CustomEventProto parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static CustomEventProto parseFrom(
        CodedInputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static CustomEventProto parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
  
    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(CustomEventProto prototype) {
      return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }
  
    /**
     * Like Event's Builder, it edits a private copy after copyOnWrite, so built messages stay
     * unchanged.
     */
    public static final class Builder extends
        GeneratedMessageLite.Builder<
          CustomEventProto, Builder> implements
        CustomEventProtoOrBuilder {
      // Construct using com.amazon.proto.avs.v20160207.header.CustomEvent.CustomEventProto.newBuilder()
      private Builder() {
        super(DEFAULT_INSTANCE);
      }
  
      public boolean hasEvent() {
        return instance.hasEvent();
      }

      public CustomEventProto.Event getEvent() {
        return instance.getEvent();
      }

      public Builder setEvent(CustomEventProto.Event value) {
        copyOnWrite();
        instance.setEvent(value);
        return this;
      }

      public Builder setEvent(
          CustomEventProto.Event.Builder builderForValue) {
        copyOnWrite();
        instance.setEvent(builderForValue);
        return this;
      }

      public Builder mergeEvent(CustomEventProto.Event value) {
        copyOnWrite();
        instance.mergeEvent(value);
        return this;
      }

      public Builder clearEvent() {  copyOnWrite();
        instance.clearEvent();
        return this;
      }
    }
    @SuppressWarnings({"unchecked", "fallthrough"})
    protected final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      // Same dispatch as in Event, with one field to handle.
      switch (method) {
        case NEW_MUTABLE_INSTANCE:
          return new CustomEventProto();
        case IS_INITIALIZED:
          return DEFAULT_INSTANCE;
        case MAKE_IMMUTABLE:
          return null;
        case NEW_BUILDER:
          return new Builder();
        case VISIT:
          Visitor visitor = (Visitor) arg0;
          CustomEventProto other = (CustomEventProto) arg1;
          // The event's presence is passed to the visitor as a non-null reference.
          event_ = (CustomEventProto.Event) visitor.visitMessage(event_, other.event_);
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
                int tag = input.readTag();
                  if (tag == 0) {
                    done = true;
                    break;
                }
                switch (tag) {
                  // Tag 10 is field 1 with wire type 2. A second occurrence is merged into the
                  // event already read, which recursively merges headers and keeps the last
                  // non-empty payload.
                  case 10: {
                    CustomEventProto.Event.Builder subBuilder =
                    null;
                    if (event_ != null) {
                      subBuilder = event_.toBuilder();
                    }
                    event_ = input.readMessage(CustomEventProto.Event.parser(), extensionRegistry);
                    if (subBuilder != null) {
                      subBuilder.mergeFrom(event_);
                      event_ = subBuilder.buildPartial();
                    }
                    
                    break;
                  }
                  // Unknown fields are skipped; skipField returning false ends the loop.
                  default: {
                    if (!input.skipField(tag)) {
                      done = true;
                    }
                    break;
                  }
                }
              } catch (InvalidProtocolBufferException e) {
                // The partly parsed message is attached so the failure still exposes what was
                // read.
                throw new RuntimeException(e.setUnfinishedMessage(this));
              } catch (IOException e) {
                throw new RuntimeException(
                    new InvalidProtocolBufferException(
                        e.getMessage()).setUnfinishedMessage(this));
              }
            }
            // fall through
          case GET_DEFAULT_INSTANCE:
            // Also reached by fall-through once a stream merge finishes.
            return DEFAULT_INSTANCE;
          case GET_PARSER:
            // Lazy double-checked creation on the class lock, as in Event.
            if (PARSER == null) {    
              synchronized (CustomEventProto.class) {
                if (PARSER == null) {
                  PARSER = new DefaultInstanceBasedParser<CustomEventProto>(DEFAULT_INSTANCE);
                }
              }
            }
            return PARSER;
      }
      throw new UnsupportedOperationException();
    }
    private static volatile Parser<CustomEventProto> PARSER;
    private static final CustomEventProto DEFAULT_INSTANCE;
    static {
      // Created and frozen once at class load, then shared by every getter, builder and parser.
      DEFAULT_INSTANCE = new CustomEventProto();
      DEFAULT_INSTANCE.makeImmutable();
    }
  
    public static CustomEventProto getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }
  
    public static com.google.protobuf.Parser<CustomEventProto> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }
  /**
   * Read-only view implemented by CustomEventProto and its Builder.
   */
  public interface CustomEventProtoOrBuilder extends
      MessageLiteOrBuilder {

    boolean hasEvent();

    CustomEventProto.Event getEvent();
  }
}
