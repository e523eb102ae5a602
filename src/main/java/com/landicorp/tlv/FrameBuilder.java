/*
 * Builds framed TLV packets for sending a byte buffer and checks the status of replies. buildAll
 * gives a header frame with the total length and CRC-32. Repeated nextChunk calls give chunk
 * frames with content, offset and chunk CRC, walking an internal offset that wraps to 0 after the
 * last chunk. Every frame is 0xff 0xa0, a type byte, a flag byte, a 2-byte big-endian stream
 * length, the TLV stream and a trailing 0x00. verifyPacket stores a reply's status in code and its
 * TLVs in extraTlvs.
 */
package com.landicorp.tlv;

public class FrameBuilder {
  protected short code;
  public short expectedCode = (short) 0x9000; 

  protected TlvContainer tlvs;
  protected TlvContainer extraTlvs;
  protected byte[] data;
  protected int offset;

  protected int[] crcTable = new int[256];
  protected boolean crcReady = false; 

  public FrameBuilder() {
    tlvs = new TlvContainer();
    extraTlvs = new TlvContainer();
    data = null;
    offset = 0;

    initCrcTable();
  }

  public FrameBuilder(byte[] data) {
    tlvs = new TlvContainer();
    extraTlvs = new TlvContainer();

    this.data = data;
    offset = 0;

    initCrcTable();
  }

  /**
   * Builds the reflected CRC-32 table for polynomial 0xEDB88320; masking with 0x7fffffff after >>
   * makes the arithmetic shift act as an unsigned one.
   */
  protected void initCrcTable() {
    for (int i = 0; i < 256; i++) {
      int c = i;

      for (int j = 0; j < 8; j++) {
        if ((c & 1) != 0) {
          c = 0xedb88320 ^ ((c >> 1) & 0x7fffffff);
        } else {
          c = (c >> 1) & 0x7fffffff;
        }
      }

      crcTable[i] = c;
    }
  }

  /**
   * Starting from 0xffffffff this is standard CRC-32, giving 0xCBF43926 for the ASCII text
   * 123456789. crcReady starts false although the constructors fill the table, so the first call
   * fills it once more.
   */
  protected int updateCrc(int crc, byte[] data, int offset, int len) {
    int c = crc;

    if (c != 0xffffffff) {
      c = c ^ 0xffffffff;
    }

    if (!this.crcReady) {
      initCrcTable();
      this.crcReady = true;
    }

    for (int i = 0; i < len; ++i) {
      int b = data[i + offset];
      byte bb = (byte) ((c & 0xff) ^ b);
      int index = (bb & 0xff); 
      c = crcTable[index]
          ^ ((c >> 8) & 0xffffff);
    }

    return c ^ 0xffffffff;
  }

  public int computeCrc(byte[] data, int begin, int ndata) {
    return updateCrc(0xffffffff, data, begin, ndata);
  }

  /**
   * Each TLV is 2 tag + 1 length + 4 value = 7 bytes. That makes a 14-byte stream and a 21-byte
   * frame whose bytes 4 and 5 are 0x00 0x0E; type byte 0x00 marks a header.
   */
  public byte[] buildHeaderPacket(int dataLen, int file_crc) {
    // length tlv : tag(0xdf40) + 4 bytes 
    // crc tlv : tag(0xdf41) + 4 bytes

    tlvs.clear();

    byte[] crc_bytes = new byte[] {
        (byte) ((file_crc >> 24) & 0xff),
        (byte) ((file_crc >> 16) & 0xff),
        (byte) ((file_crc >> 8) & 0xff),
        (byte) ((file_crc & 0xff)), };

    byte[] len_bytes = new byte[] {
        (byte) ((dataLen >> 24) & 0xff),
        (byte) ((dataLen >> 16) & 0xff),
        (byte) ((dataLen >> 8) & 0xff),
        (byte) ((dataLen & 0xff)), };

    Tlv len_tlv = new Tlv((short) (0xdf40), len_bytes.length, len_bytes);
    Tlv crc_tlv = new Tlv((short) (0xdf41), crc_bytes.length, crc_bytes);

    tlvs.put(len_tlv);
    tlvs.put(crc_tlv);

    byte[] tlv_stream = tlvs.encode();
    int value_len = tlv_stream.length;

    byte[] frame_bytes = new byte[value_len + 7];

    frame_bytes[0] = (byte) 0xff;
    frame_bytes[1] = (byte) 0xa0;
    frame_bytes[2] = 0x00;
    frame_bytes[3] = 0x00;

    frame_bytes[4] = (byte) ((value_len >> 8) & 0xff);
    frame_bytes[5] = (byte) (value_len & 0xff);

    System.arraycopy(tlv_stream, 0, frame_bytes, 6, value_len);

    frame_bytes[frame_bytes.length - 1] = 0x00;

    return frame_bytes;
  }

  /**
   * The CRC covers only this chunk. A 100-byte chunk gives a 103-byte content TLV plus 7 each for
   * offset and CRC, so a 117-byte stream and a 124-byte frame.
   */
  public byte[] buildChunk(byte[] data, int offset, int len, int chunk_offset, boolean is_last) {
    tlvs.clear();

    byte[] content = new byte[len];
    System.arraycopy(data, offset, content, 0, len);

    // content tlv : tag(0xdf43) + len
    Tlv content_tlv = new Tlv((short) (0xdf43), content.length, content);

    // offset tlv : tag(0xdf44) + 4 bytes
    byte[] offset_bytes = new byte[] { (byte) ((chunk_offset >> 24) & 0xff),
        (byte) ((chunk_offset >> 16) & 0xff),
        (byte) ((chunk_offset >> 8) & 0xff),
        (byte) ((chunk_offset & 0xff)), };

    Tlv offset_tlv = new Tlv((short) (0xdf44), offset_bytes.length, offset_bytes);

    int chunk_crc = computeCrc(data, offset, len);
    // crc tlv : tag(0xdf41) + 4 bytes
    byte[] crc_bytes = new byte[] { (byte) ((chunk_crc >> 24) & 0xff),
        (byte) ((chunk_crc >> 16) & 0xff),
        (byte) ((chunk_crc >> 8) & 0xff),
        (byte) ((chunk_crc & 0xff)), };

    Tlv crc_tlv = new Tlv((short) (0xdf41), crc_bytes.length, crc_bytes);

    // TLV order in the stream follows HashMap iteration over the tags, not the order of these
    // puts.
    tlvs.put(content_tlv);
    tlvs.put(offset_tlv);
    tlvs.put(crc_tlv);

    byte[] tlv_stream = tlvs.encode();
    int value_len = tlv_stream.length;

    byte[] frame_bytes = new byte[value_len + 7];

    frame_bytes[0] = (byte) 0xff;
    frame_bytes[1] = (byte) 0xa0;
    frame_bytes[2] = 0x01;
    frame_bytes[3] = (byte) (is_last ? 0x01 : 0x00);

    frame_bytes[4] = (byte) ((value_len >> 8) & 0xff);
    frame_bytes[5] = (byte) (value_len & 0xff);

    System.arraycopy(tlv_stream, 0, frame_bytes, 6, value_len);

    frame_bytes[frame_bytes.length - 1] = 0x00;

    return frame_bytes;
  }

  public byte[] buildAll() {
    int len = this.data.length;

    int file_crc = computeCrc(this.data, 0, this.data.length);
    return buildHeaderPacket(len, file_crc);
  }

  /**
   * With 250 bytes and chunk_size 100, calls return 100, 100 and 50 bytes at offsets 0, 100 and
   * 200. The last one is flagged and offset returns to 0.
   */
  public byte[] nextChunk(int chunk_size) {
    int need_build = this.data.length - offset;
    int real_copy = need_build > chunk_size ? chunk_size : need_build;

    boolean is_last = need_build <= chunk_size ? true : false;

    byte[] bytes = buildChunk(data, offset, real_copy, offset, is_last);

    offset += real_copy;
    if (is_last) {
      offset = 0; 
    }

    return bytes;
  }

  public void rewind() {
    offset = 0;
  }

  // true when the status code differs from the expected one,
  // or when it matches and the preceding TLVs (if any) parse
  public boolean verifyPacket(byte[] data, int begin, int ndata) {
    boolean result = false;

    // Fewer than two bytes returns false and leaves code unchanged. The status is the last two
    // bytes big-endian, so a reply ending 0x90 0x00 gives 0x9000; a reply with only the status
    // gives len 0 and true.
    if (ndata >= 2) {
      this.code = Tlv.toShort(data[begin + ndata - 1],
          data[begin + ndata - 2]);

      if (this.code != this.expectedCode) {
        result = true;
      } else {
        extraTlvs.clear();

        int len = ndata - 2;
        if (len <= 0 || extraTlvs.parseAll(data, 0, len) > 0) {
          result = true;
        }
      }
    }

    return result;
  }

  public boolean isExpectedCode() {
    return (this.code == this.expectedCode) ? true : false;
  }

  public short getCode() {
    return this.code;
  }

  /**
   * extraTlvs is cleared and refilled only when the status matched, so after a mismatch this still
   * returns the earlier TLVs.
   */
  public Tlv getTlv(short tag) {
    return this.extraTlvs.get(tag);
  }
}
