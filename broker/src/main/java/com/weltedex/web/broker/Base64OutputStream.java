/*
 * Encodes bytes written to it as Base64 text and passes that text to a Writer. Input bytes collect
 * in a three-byte buffer, and each full group is turned into four characters as soon as it is
 * complete. flush and close also encode a partial last group, padding it with '='. Because of
 * that, flush belongs after the final byte, since any earlier flush ends a group early.
 */
package com.weltedex.web.broker;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

class Base64OutputStream extends OutputStream
{
    private Writer writer = null;
    /**
     * Between calls bufferIndex is 0, 1 or 2, because the third byte of a group triggers
     * writeBuffer at once, which encodes the group and resets the index.
     */
    private byte[] buffer = new byte[3];
    private int bufferIndex = 0;

    Base64OutputStream(final OutputStream outputStream) throws UnsupportedEncodingException
    {
        // Base64 output is plain ASCII, so ISO-8859-1 maps each output character to exactly one
        // byte.
        this(outputStream, "ISO-8859-1");
    }

    Base64OutputStream(final OutputStream outputStream, final String charsetName) throws UnsupportedEncodingException
    {
        this(new OutputStreamWriter(outputStream, charsetName));
    }

    Base64OutputStream(final Writer output)
    {
        writer = output;
    }

    @Override
    public void close() throws IOException
    {
        flush();
        writer.close();
    }

    private void writeBuffer() throws UnsupportedEncodingException, IOException
    {
        // With nothing pending, nothing is written, so a flush right after a full group adds no
        // padding.
        if (bufferIndex == 0)
        {
            return;
        }

        byte[] tmp = new byte[4];

        // Splits the 24 bits of the group into four 6-bit values; for bytes 0x4D and 0x61 with
        // index 2 they are 19, 22, 4 and 0, giving "TWEA" before padding.
        tmp[0] = (byte) ((buffer[0] & 255) >>> 2);
        tmp[1] = (byte) (((buffer[0] & 3) << 4) | ((buffer[1] & 240) >>> 4));
        tmp[2] = (byte) (((buffer[1] & 15) << 2) | ((buffer[2] & 192) >>> 6));
        tmp[3] = (byte) (buffer[2] & 63);

        for (int i = 0; i < 4; i++)
        {
            int value = tmp[i];
            if (value < 26)
            {
                value = value + 'A';
            }
            else if (value < 52)
            {
                value = value - 26 + 'a';
            }
            else if (value < 62)
            {
                value = value - 52 + '0';
            }
            else if (value < 63)
            {
                value = '+';
            }
            else if (value < 64)
            {
                value = '-';
            }

            tmp[i] = (byte) value;
        }

        // One pending byte fills only the first two characters and two pending bytes fill three,
        // so the rest become '='; the example above ends as "TWE=".
        switch (bufferIndex)
        {
            case 2 :
                tmp[3] = '=';
                break;
            case 1 :
                tmp[2] = '=';
                tmp[3] = '=';
                break;
        }

        writer.write(new String(tmp, "ISO-8859-1"));

        // Clearing the bytes matters because a later partial group reads buffer[1] and buffer[2],
        // and leftover values would change its characters before the padding is applied.
        buffer[0] = 0;
        buffer[1] = 0;
        buffer[2] = 0;
        bufferIndex = 0;
    }

    @Override
    public void flush() throws IOException
    {
        writeBuffer();
        writer.flush();
    }

    @Override
    public void write(final byte[] data, int off, final int len) throws IOException
    {
        if (off < 0)
        {
            throw new IllegalArgumentException("OFfset must be >= 0");
        }
        else if (off >= data.length)
        {
            throw new IllegalArgumentException("Offset must be less than the length of the array");
        }
        else if (len <= 0)
        {
            throw new IllegalArgumentException("Length must be > 0");
        }

        // Length is clamped to the bytes left in the array; off 2 and len 10 on a 5-byte array
        // gives end 5, so three bytes are taken, while a zero length throws instead of doing
        // nothing.
        int end = off + Math.min(len, data.length - off);

        for (int i = off; i < end; i++)
        {
            buffer[bufferIndex] = data[i];
            bufferIndex++;

            if (bufferIndex == 3)
            {
                writeBuffer();
            }
        }
    }

    @Override
    public void write(final int b) throws IOException
    {
        byte[] data = new byte[4];
        // Only the low 8 bits of b are encoded: offset 3 with length 1 selects just the last of
        // the four bytes split out here.
        data[0] = (byte) (b >>> 24);
        data[1] = (byte) (b >>> 16);
        data[2] = (byte) (b >>> 8);
        data[3] = (byte) b;
        write(data, 3, 1);
    }
}
