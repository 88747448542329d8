/*
 * Drives BaseListCreatorLogic end to end. CSV files are written to target/vote, then print
 * commands run either by rsh or over SSH, and each test checks the returned PDF URL, the PDF
 * contents and that the CSV is gone. A class-wide embedded SSH server accepts one user and
 * password and runs every command through sh -c. The SSH test also checks failed logins and
 * repeated failing commands.
 */
package jp.co.belrario.si.fw.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.co.belrario.si.fw.exception.ApplicationException;
import jp.co.belrario.si.fw.print.logic.BaseListCreatorLogic;

import org.apache.commons.io.FileUtils;
import org.apache.sshd.common.cipher.BuiltinCiphers;
import org.apache.sshd.common.kex.BuiltinDHFactories;
import org.apache.sshd.common.mac.BuiltinMacs;
import org.apache.sshd.common.signature.BuiltinSignatures;
import org.apache.sshd.server.ServerBuilder;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 帳票用CSVの作成と、rsh・SSH経由の帳票作成コマンド呼び出しのテスト.<br/>
 * rsh と帳票作成コマンドは stubs/ の代役、SSH はこのマシンの22番ポートで起動するサーバー.
 */
public class ListCreatorUtilTest {

    private static final File VOTE_DIR = new File("target/vote");
    private static final File PDF_DIR = new File("target/pdf");

    private static SshServer sshd;
    /**
     * Volatile because the server's authenticator reads it on its own threads while
     * printsThroughSsh changes it.
     */
    private static volatile String acceptedPassword = "printpass";

    private final BaseListCreatorLogic logic = new BaseListCreatorLogic() { };

    @BeforeClass
    public static void startSshServer() throws Exception {
        VOTE_DIR.mkdirs();
        PDF_DIR.mkdirs();
        sshd = SshServer.setUpDefaultServer();
        sshd.setHost("localhost");
        sshd.setPort(22);
        // The host key is generated into a file under target when absent and loaded from it
        // otherwise.
        SimpleGeneratorHostKeyProvider hostKey = new SimpleGeneratorHostKeyProvider(Paths.get("target/hostkey.ser"));
        hostKey.setAlgorithm("RSA");
        sshd.setKeyPairProvider(hostKey);
        sshd.setPasswordAuthenticator((user, password, session) ->
                "printuser".equals(user) && acceptedPassword.equals(password));
        // Each exec request becomes a shell process that runs the command text through sh -c.
        sshd.setCommandFactory((channel, command) -> new ProcessShellFactory("sh", "sh", "-c", command).createShell(channel));
        // trilead-ssh2 build222 が扱えるアルゴリズム
        sshd.setKeyExchangeFactories(Collections.singletonList(ServerBuilder.DH2KEX.apply(BuiltinDHFactories.dhg14)));
        sshd.setSignatureFactories(Collections.singletonList(BuiltinSignatures.rsa));
        sshd.setCipherFactories(Collections.singletonList(BuiltinCiphers.aes128ctr));
        sshd.setMacFactories(Collections.singletonList(BuiltinMacs.hmacsha1));
        sshd.start();
    }

    @AfterClass
    public static void stopSshServer() throws Exception {
        sshd.stop();
    }

    /**
     * One record whose first field contains double quotes and whose second contains a newline, the
     * two cases the CSV writer rewrites.
     */
    private String writeCsv() {
        List<String[]> lines = Collections.singletonList(new String[] {"say \"hi\"", "a\nb"});
        return logic.writeLinesToCsvFile(lines, "vote");
    }

    private static void assertPrinted(String url, String csvName) throws Exception {
        // The URL must name a PDF made of the asset name, an underscore and digits; its file name
        // is then looked up in target/pdf.
        assertTrue(url, url.matches("http://localhost/pdf/asset9_\\d+\\.pdf"));
        File pdf = new File(PDF_DIR, url.substring(url.lastIndexOf('/') + 1));
        // The PDF must contain the CSV line as written, and the source CSV must no longer exist in
        // target/vote.
        assertTrue(FileUtils.readFileToString(pdf, "Windows-31J").contains("\"say ''hi''\",\"a|b\""));
        assertFalse(new File(VOTE_DIR, csvName).exists());
    }

    @Test
    public void writesCsvForThePrintServer() throws Exception {
        String name = writeCsv();
        assertTrue(name.startsWith("vote") && name.endsWith(".csv"));
        // Double quotes inside a field become two single quotes, a newline becomes a vertical bar,
        // and every field is quoted; the file is read as Windows-31J.
        assertEquals(Arrays.asList("\"say ''hi''\",\"a|b\""),
                FileUtils.readLines(new File(VOTE_DIR, name), "Windows-31J"));
    }

    @Test
    public void printsThroughRsh() throws Exception {
        String csvName = writeCsv();
        assertPrinted(BaseListCreatorLogic.invokePrprint("asset9", csvName, "img"), csvName);
        try {
            // A CSV that does not exist makes the command fail, surfaced as an
            // ApplicationException whose message carries result=2.
            BaseListCreatorLogic.invokePrprint("asset9", "missing.csv", null);
            fail();
        } catch (ApplicationException e) {
            assertTrue(e.getMessage().contains("result=2"));
        }
    }

    @Test
    public void printsThroughSsh() throws Exception {
        String csvName = writeCsv();
        assertPrinted(BaseListCreatorLogic.invokePrprintBySsh("asset9", csvName, "img"), csvName);
        // Changing the accepted password makes authentication fail; finally restores it so the
        // loop below and other tests can log in.
        acceptedPassword = "another";
        try {
            BaseListCreatorLogic.invokePrprintBySsh("asset9", writeCsv(), null);
            fail();
        } catch (ApplicationException e) {
            assertEquals("帳票サーバーへの接続に失敗しました。", e.getMessage());
        } finally {
            acceptedPassword = "printpass";
        }
        // Twenty failing calls in a row must each report result=2 rather than a connection error.
        for (int i = 0; i < 20; i++) {
            try {
                BaseListCreatorLogic.invokePrprintBySsh("asset9", "missing.csv", null);
                fail();
            } catch (ApplicationException e) {
                assertTrue(e.getMessage().contains("result=2"));
            }
        }
    }
}
