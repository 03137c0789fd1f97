import se.su.it.commons.E164Utils;
import se.su.it.commons.ExecUtils;
import se.su.it.commons.PasswordUtils;
import se.su.it.commons.SSNUtils;

/**
 * Runs a command as a user through the run-token script (system property run.token.script), then
 * uses a few of the helpers.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        System.out.print(ExecUtils.exec("uname", new String[]{"-s"}, "alice"));
        System.out.println(E164Utils.normalize("46812345678"));
        System.out.println(SSNUtils.toShort("197001011234"));
        System.out.println(PasswordUtils.genRandomPassword(10, 10));
    }
}
