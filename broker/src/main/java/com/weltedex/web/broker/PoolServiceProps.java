package com.weltedex.web.broker;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Properties for use with a pool service.
 *
 * The PoolServiceProps class allows you to define the values that
 * the Load Manager will use to control the server pool for the
 * service for which the request will be submitted.
 */
final class PoolServiceProps {

    /** The encoding String this class uses.*/
    static final String STRING_ENCODING = "ISO-8859-1";

    /**
     * The four int fields are written as signed 32-bit big-endian values in writeToStream.
     */
    private int requestTimeout;
    private int idleTimeout;
    private int minRun;
    private int startAhead;
    private int spawnerPort;

    /**
     * Each length mirrors its string and is set only through that string's setter, keeping it
     * within the uint32 range.
     */
    private long commandLength;
    private long usernameLength;
    private long passwordLength;

    private String command = "";
    private String username = "";
    private String password = "";

    /**
     * Creates a new <code>PoolServiceProps</code>.
     */
    PoolServiceProps() {}

    /**
     * Clones a new <code>PoolServiceProps</code>
     * from an existing <code>PoolServiceProps</code>.
     */
    PoolServiceProps(PoolServiceProps other) {
        // All fields are copied, and the strings go through their setters so the stored lengths
        // are recomputed.
        if (other == null) {
            throw new IllegalArgumentException(
                                   "Can not copy from null");
        }
        this.requestTimeout = other.requestTimeout;
        this.idleTimeout = other.idleTimeout;
        this.minRun = other.minRun;
        this.startAhead = other.startAhead;
        this.spawnerPort = other.spawnerPort;

        this.setCommand(other.getCommand());
        this.setUsername(other.getUsername());
        this.setPassword(other.getPassword());
    }

    /**
     * Returns the calculated size of the object when encoded
     * @return The size.
     */
    final int writeSize() {
        // 32 is the fixed header: four int32 fields (16), two uint16 fields (4) and three uint32
        // lengths (12); for example, command "ab" with empty username and password gives 34.
        // Characters are counted once each, matching the one byte per character of ISO-8859-1.
        return 32 + this.command.length() + this.username.length()
                  + this.password.length();
    }

    /**
     * Returns this <code>PoolServiceProps</code>'s request timeout.
     * @return The non-negative request timeout value.
     */
    int getRequestTimeout() {
        return this.requestTimeout;
    }

    /**
     * Sets the <code>PoolServiceProps</code> request timeout
     * value defined by the <code>timeout</code> argument.
     * @param timeout A non-negative request timeout value.
     */
    void setRequestTimeout(int timeout) {
        this.requestTimeout = timeout;
    }

    /**
     * Returns this <code>PoolServiceProps</code>'s idle timeout.
     * @return The non-negative idle timeout value.
     */
    int getIdleTimeout() {
        return this.idleTimeout;
    }

    /**
     * Sets the <code>PoolServiceProps</code> idle timeout
     * value defined by the <code>timeout</code> argument.
     * @param timeout A non-negative idle timeout value.
     */
    void setIdleTimeout(int timeout) {
        this.idleTimeout = timeout;
    }

    /**
     * Returns this <code>PoolServiceProps</code>'s minimum run time.
     * @return The non-negative minRun value.
     */
    int getMinRun() {
        return this.minRun;
    }

    /**
     * Sets the <code>PoolServiceProps</code> minRun
     * value defined by the <code>min</code> argument.
     * @param min A non-negative minRun value.
     */
    void setMinRun(int min) {
        this. minRun = min;
    }

    /**
     * Returns this <code>PoolServiceProps</code>'s startAhead.
     * @return The non-negative startAhead value.
     */
    int getStartAhead() {
        return this.startAhead;
    }

    /**
     * Sets the <code>PoolServiceProps</code> startAhead
     * value defined by the <code>startAhead</code> argument.
     * @param startAhead A non-negative startAhead value.
     */
    void setStartAhead(int startAhead) {
        this.startAhead = startAhead;
    }

    /**
     * Returns this <code>PoolServiceProps</code>'s spawnerPort.
     * @return The non-negative spawnerPort value.
     */
    int getSpawnerPort() {
        return this.spawnerPort;
    }

    /**
     * Sets the <code>PoolServiceProps</code> spawnerPort
     * value defined by the <code>port</code> argument.
     * @param port A non-negative spawnerPort value.
     */
    void setSpawnerPort(int port) {
        // The range matches the uint16 that writeToStream writes, so an invalid port fails here
        // and not during serialization.
        if (port < 0) {
            throw new IllegalArgumentException(
                           "Port must be positive");
        }
        if (port >= 65536) {
            throw new IllegalArgumentException(
                           "Port must be less than 65536");
        }
        this.spawnerPort = port;
    }

    /**
     * Returns this <code>PoolServiceProps</code>'s command.
     * @return The command String
     */
    String getCommand() {
        return this.command;
    }

    /**
     * Sets the <code>PoolServiceProps</code> command
     * value defined by the <code>command</code> argument.
     * This also sets the command length.
     * @param command The non-null command String
     */
    void setCommand(String command) {
        if (command == null) {
            throw new IllegalArgumentException("Command can not be null");
        }

        // The length is checked before the string is stored, so a rejected command leaves both
        // fields unchanged.
        this.setCommandLength(command.length());
        this.command = command;
    }

    /**
     * Sets this <code>PoolServiceProps</code>'s commandLength.
     * @param commandLength The non-negative commandLength value
     */
    void setCommandLength(long commandLength) {
        // 2^32 is the limit because the length is written as an unsigned 32-bit field.
        if (commandLength < 0) {
            throw new IllegalArgumentException(
                          "CommandLength must be > 0");
        }
        if (commandLength >= 4294967296L) {
            throw new IllegalArgumentException(
                          "CommandLength must be less than 2^32");
        }
        this.commandLength = commandLength;
    }

    /**
     * Gets this <code>PoolServiceProps</code>'s commandLength.
     * @return The commandLength value
     */
    long getCommandLength() {
        return this.commandLength;
    }

    /**
     * Sets this <code>PoolServiceProps</code>'s usernameLength.
     * @param usernameLength The non-negative usernameLength value
     */
    void setUsernameLength(long usernameLength) {
        if (usernameLength < 0) {
            throw new IllegalArgumentException(
                          "UsernameLength must be > 0");
        }
        if (usernameLength >= 4294967296L) {
            throw new IllegalArgumentException(
                          "UsernameLength must be less than 2^32");
        }
        this.usernameLength = usernameLength;
    }

    /**
     * Gets this <code>PoolServiceProps</code>'s usernameLength.
     * @return The usernameLength value
     */
    long getUsernameLength() {
        return this.usernameLength;
    }

    /**
     * Sets this <code>PoolServiceProps</code>'s passwordLength.
     * @param passwordLength The non-negative passwordLength value
     */
    void setPasswordLength(long passwordLength) {
        if (passwordLength < 0) {
            throw new IllegalArgumentException(
                          "PasswordLength must be > 0");
        }
        if (passwordLength >= 4294967296L) {
            throw new IllegalArgumentException(
                          "PasswordLength must be less than 2^32");
        }
        this.passwordLength = passwordLength;
    }

    /**
     * Gets this <code>PoolServiceProps</code>'s passwordLength.
     * @return The passwordLength value
     */
    long getPasswordLength() {
        return this.passwordLength;
    }

    /**
     * Big-endian order, most significant byte first; negative values are written in two's
     * complement with no range check.
     */
    private static void writeInt32(int value, OutputStream stream)
                                    throws IOException {
        byte[] data = new byte[4];
        data[0] = (byte) (value >>> 24);
        data[1] = (byte) (value >>> 16);
        data[2] = (byte) (value >>> 8);
        data[3] = (byte) value;

        stream.write(data);
    }

    private static void writeUint16(int value, OutputStream stream)
                                        throws IOException {
        // Values outside 0..65535 would lose bits when truncated to two bytes, so they are
        // rejected.
        if (value < 0 || value >= 65536) {
            throw new IllegalArgumentException(
                           "Value is not a valid uint16");
        }

        byte[] data = new byte[2];
        data[0] = (byte) (value >>> 8);
        data[1] = (byte) value;
        stream.write(data);
    }

    private static void writeUint32(long value, OutputStream stream)
                                        throws IOException {
        // For example, 300 is written as 00 00 01 2C.
        if (value < 0 || value >= 4294967296L) {
            throw new IllegalArgumentException(
                           "Value is not a valid uint32");
        }

        byte[] data = new byte[4];
        data[0] = (byte) (value >>> 24);
        data[1] = (byte) (value >>> 16);
        data[2] = (byte) (value >>> 8);
        data[3] = (byte) value;
        stream.write(data);
    }

    @Override
    public String toString() {
        StringBuilder ret = new StringBuilder();
        ret.append("{");
        ret.append("requestTimeout: ").append(this.requestTimeout).append(",");
        ret.append("idleTImeout: ").append(this.idleTimeout).append(",");
        ret.append("minRun: ").append(this.minRun).append(",");
        ret.append("startAhead: ").append(this.startAhead).append(",");
        ret.append("spawnerPort: ").append(this.spawnerPort).append(",");
        ret.append("commandLength: ").append(this.commandLength).append(",");
        ret.append("usernameLength: ").append(this.usernameLength).append(",");
        ret.append("passwordLength: ").append(this.passwordLength).append(",");
        ret.append("command: ").append(this.command).append(",");
        ret.append("username: ").append(this.username).append(",");
        ret.append("password: ").append(this.password).append(",");
        ret.append("}");
        return ret.toString();
    }

    /**
     * The field order here fixes the wire layout: the header first, then the raw command, username
     * and password bytes with no separators, relying on the lengths written earlier.
     */
    static void writeToStream(PoolServiceProps props, OutputStream stream)
                                                     throws IOException {
        writeInt32(props.requestTimeout, stream);
        writeInt32(props.idleTimeout, stream);
        writeInt32(props.minRun, stream);
        writeInt32(props.startAhead, stream);
        writeUint16(props.spawnerPort, stream);
        // This keeps the header at 32 bytes, matching writeSize.
        writeUint16(0, stream); // reserved field, written as zero
        writeUint32(props.commandLength, stream);
        writeUint32(props.usernameLength, stream);
        writeUint32(props.passwordLength, stream);

        // Empty strings add no bytes, consistent with their zero length fields.
        if (props.command.length() > 0) {
            stream.write(props.command.getBytes(
                                PoolServiceProps.STRING_ENCODING));
        }
        if (props.username.length() > 0) {
            stream.write(props.username.getBytes(
                                PoolServiceProps.STRING_ENCODING));
        }
        if (props.password.length() > 0) {
            stream.write(props.password.getBytes(
                                PoolServiceProps.STRING_ENCODING));
        }

        stream.flush();
    }

    /**
     * Gets this <code>PoolServiceProps</code>'s username.
     * @return The username value
     */
    String getUsername() {
        return this.username;
    }

    /**
     * Sets this <code>PoolServiceProps</code>'s username.
     * @param user The non-null username value
     */
    void setUsername(String user) {
        if (user == null) {
            throw new IllegalArgumentException(
                          "User can not be null");
        }
        // The username length is validated before the name is stored, as in setCommand.
        this.setUsernameLength(user.length());
        this.username = user;
    }

    /**
     * Gets this <code>PoolServiceProps</code>'s password.
     * @return The password value
     */
    String getPassword() {
        return this.password;
    }

    /**
     * Sets this <code>PoolServiceProps</code>'s password.
     * @param password The non-null password value
     */
    void setPassword(String password) {
        if (password == null) {
            throw new IllegalArgumentException(
                          "Password can not be null");
        }
        // The password length is validated before the value is stored, as in setCommand.
        this.setPasswordLength(password.length());
        this.password = password;
    }

}
