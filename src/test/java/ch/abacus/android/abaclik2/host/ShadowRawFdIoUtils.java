package ch.abacus.android.abaclik2.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIoUtils;

import java.io.FileDescriptor;
import java.lang.reflect.Field;

/**
 * Host stand-in: libcore hands a descriptor's number over (IoUtils.acquireRawFd, behind
 * ParcelFileDescriptor.detachFd) through FileDescriptor.getOwnerId$, which the JVM's FileDescriptor lacks;
 * here the number is taken from the JVM's FileDescriptor, which is left invalid, as on Android.
 */
@Implements(className = "libcore.io.IoUtils", isInAndroidSdk = false)
public class ShadowRawFdIoUtils extends ShadowIoUtils {

    @Implementation
    protected static int acquireRawFd(FileDescriptor fd) throws ReflectiveOperationException {
        Field number = FileDescriptor.class.getDeclaredField("fd");
        number.setAccessible(true);
        int raw = number.getInt(fd);
        number.setInt(fd, -1);
        return raw;
    }
}
