// Replacement for the app's REST server (test scope only): the update package.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The start of the app: the installer package its version rows point at (/static/app.apk). */
public class StartRoutes {

    static void register(StubServer s) {
        try {
            ByteArrayOutputStream apk = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(apk);
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            // The package holds only one plain-text manifest entry, unlike an installable Android
            // package, whose manifest is compiled binary XML and which also carries code and a
            // signature.
            zip.write("<manifest package=\"com.mivono.parking\"/>".getBytes(StandardCharsets.UTF_8));
            zip.close();
            s.files.put("app.apk", apk.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
