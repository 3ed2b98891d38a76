package org.velreto.classes;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * ClassFile reads a class file's constant pool and method table, so a
 * search can tell from the bytes alone whether a class has a main method.
 * One instance reads many classes: each read replaces the last.
 */
public class ClassFile {

    String[] utf8;
    MethodInfo[] methods = new MethodInfo[0];

    public ClassFile() {
    }

    /**
     * read the class from the stream, false when it is not a class file
     */
    public boolean read(InputStream in) throws IOException {
        DataInputStream dis = new DataInputStream(in);
        methods = new MethodInfo[0];
        if (dis.readInt() != 0xCAFEBABE)
            return false;
        dis.readUnsignedShort();        // minor version
        dis.readUnsignedShort();        // major version
        int count = dis.readUnsignedShort();
        utf8 = new String[count];
        for (int i = 1; i < count; i++) {
            int tag = dis.readUnsignedByte();
            switch (tag) {
            case 1:                     // Utf8
                utf8[i] = dis.readUTF();
                break;
            case 5: case 6:             // Long, Double take two slots
                dis.readLong();
                i++;
                break;
            case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18:
                dis.readInt();
                break;
            case 7: case 8: case 16: case 19: case 20:
                dis.readUnsignedShort();
                break;
            case 15:                    // MethodHandle
                dis.readUnsignedByte();
                dis.readUnsignedShort();
                break;
            default:
                return false;
            }
        }
        dis.readUnsignedShort();        // access flags
        dis.readUnsignedShort();        // this class
        dis.readUnsignedShort();        // super class
        int interfaces = dis.readUnsignedShort();
        for (int i = 0; i < interfaces; i++)
            dis.readUnsignedShort();
        readMembers(dis);               // fields, skipped
        methods = readMembers(dis);
        return true;
    }

    MethodInfo[] readMembers(DataInputStream dis) throws IOException {
        MethodInfo[] members = new MethodInfo[dis.readUnsignedShort()];
        for (int i = 0; i < members.length; i++) {
            int access = dis.readUnsignedShort();
            String name = utf8[dis.readUnsignedShort()];
            String descriptor = utf8[dis.readUnsignedShort()];
            int attributes = dis.readUnsignedShort();
            for (int j = 0; j < attributes; j++) {
                dis.readUnsignedShort();
                dis.skipNBytes(dis.readInt() & 0xFFFFFFFFL);
            }
            members[i] = new MethodInfo(access, name, descriptor);
        }
        return members;
    }

    public MethodInfo[] getMethods() {
        return methods;
    }
}
