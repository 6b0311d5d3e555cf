// Rewrites android.support.* references in AARs to androidx with Google's jetifier-processor (what the
// Android Gradle plugin does with android.enableJetifier=true). Run by the pom (antrun, <java sourcefile>):
//   java -cp <jetifier-processor and its dependencies> build/Jetify.java OUT_DIR AAR_PATH
// AAR_PATH is a class-path-style list of AAR files; each one becomes OUT_DIR/<same file name>.
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import com.android.tools.build.jetifier.processor.TimestampsPolicy;
import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

public class Jetify {
    public static void main(String[] args) {
        File outDir = new File(args[0]);
        outDir.mkdirs();
        Set<FileMapping> files = new LinkedHashSet<>();
        for (String aar : args[1].split(File.pathSeparator)) {
            if (!aar.isBlank()) {
                files.add(new FileMapping(new File(aar.trim()), new File(outDir, new File(aar.trim()).getName())));
            }
        }
        // config, reversed, rewritingSupportLib, useFallbackIfTypeIsMissing, allowAmbiguousPackages,
        // stripSignatures, dataBindingVersion, timestampsPolicy
        Processor processor = Processor.Companion.createProcessor4(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, false, false, true, null, TimestampsPolicy.Companion.getKEEP_PREVIOUS());
        // copyUnmodifiedLibsAlso = true, skipLibsWithAndroidXReferences = false
        processor.transform2(files, true, false);
        System.out.println("jetified " + files.size() + " AAR(s) into " + outDir);
    }
}
