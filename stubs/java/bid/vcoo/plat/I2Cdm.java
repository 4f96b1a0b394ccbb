/*
 * Stand-in for the board maker's display-controller class, which this machine does not have: it
 * reads the timing file it is handed and prints the file's path and its text to standard output.
 * It is compiled for tests and runs, and left out of the library's jar.
 */
package bid.vcoo.plat;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class I2Cdm {
    public static void set_cfg_file(String path) {
        try {
            System.out.println("I2Cdm.set_cfg_file " + path + "\n"
                    + new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
