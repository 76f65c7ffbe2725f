// Points the support-library names in the classes of an AAR built before AndroidX (the
// SmartRefreshLayout parts on Maven Central) at their AndroidX classes, as Gradle's Jetifier does.
// Only constant-pool UTF8 entries change. Usage: java build/Jetify.java <classes dir>
import java.io.*;
import java.nio.file.*;
import java.util.stream.*;

/**
 * Rewrites class files in place by editing only their constant pools.
 */
public class Jetify {
    /**
     * Applied in order to every UTF8 entry, descriptors and string literals included. ViewPager
     * comes before the v4/view/ prefix, so android/support/v4/view/ViewPager becomes
     * androidx/viewpager/widget/ViewPager, not androidx/core/view/ViewPager.
     */
    static final String[][] MAP = {
        {"android/support/annotation/", "androidx/annotation/"},
        {"android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout"},
        {"android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"},
        {"android/support/v4/content/", "androidx/core/content/"},
        {"android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"},
        {"android/support/v4/view/", "androidx/core/view/"},
        {"android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView"},
        {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"}};

    /**
     * Rewrites each .class file under the given directory, at any depth.
     */
    public static void main(String[] args) throws IOException {
        try (Stream<Path> files = Files.walk(Paths.get(args[0]))) {
            for (Path p : files.filter(f -> f.toString().endsWith(".class")).collect(Collectors.toList())) {
                byte[] out = rewrite(Files.readAllBytes(p));
                if (out != null) Files.write(p, out);
            }
        }
    }

    static byte[] rewrite(byte[] in) throws IOException {
        DataInputStream r = new DataInputStream(new ByteArrayInputStream(in));
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream w = new DataOutputStream(buf);
        // Magic number and class file version, copied unchanged.
        w.writeLong(r.readLong());
        int count = r.readUnsignedShort();
        w.writeShort(count);
        boolean changed = false;
        // Pool indices run from 1 to count - 1.
        for (int i = 1; i < count; i++) {
            int tag = r.readUnsignedByte();
            w.writeByte(tag);
            // Tag 1 is UTF8; writeUTF throws if a rewritten entry encodes to more than 65535
            // bytes.
            if (tag == 1) {
                String s = r.readUTF(), t = s;
                for (String[] m : MAP) t = t.replace(m[0], m[1]);
                changed |= !t.equals(s);
                w.writeUTF(t);
                continue;
            }
            // Payload size of the other tags: 8 for long and double, 3 for a method handle, 2 or 4
            // otherwise.
            int size = (tag == 5 || tag == 6) ? 8 : (tag == 7 || tag == 8 || tag == 16 || tag == 19 || tag == 20) ? 2 : tag == 15 ? 3 : 4;
            byte[] b = new byte[size];
            r.readFully(b);
            w.write(b);
            // Long and double take two pool slots.
            if (tag == 5 || tag == 6) i++;
        }
        // Null makes main leave the file untouched.
        if (!changed) return null;
        // The rest refers to the pool only by index, and no index moved, so it is copied as is.
        r.transferTo(w);
        return buf.toByteArray();
    }
}
