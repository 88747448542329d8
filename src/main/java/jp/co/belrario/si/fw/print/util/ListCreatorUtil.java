/*
 * Writes report rows to a CSV file in the configured CSV directory, then runs a remote print
 * command that turns that CSV into a PDF and returns an http URL to the PDF. All settings are read
 * once, when the class loads, from the resource returned by ResourceFactory. Callers first call
 * writeLinesToCsvFile and pass the file name it returns to invokePrprint or invokePrprintBySsh.
 * Those methods build full CSV and PDF paths and hand them to doInvokePrprint, which runs rsh as a
 * local process, or to doInvokePrprintBySsh, which opens an SSH session with password login. Both
 * do-methods try to delete the CSV in their finally block, on success and on failure.
 */
package jp.co.belrario.si.fw.print.util;

import com.trilead.ssh2.ChannelCondition;
import com.trilead.ssh2.Connection;
import com.trilead.ssh2.Session;
import com.trilead.ssh2.StreamGobbler;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import jp.co.belrario.si.fw.exception.ApplicationException;
import jp.co.belrario.si.fw.util.CSVWriter;
import jp.co.belrario.si.fw.util.ResourceFactory;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 帳票画面用のユーティリティクラス。
 */
public class ListCreatorUtil {
	/** 行セパレータの置換文字列。 */
	public static final String LINE_SEPARATOR_REPLACE_STRING = "|";

	/** 改行文字(CR LF、CR、LF)の正規表現。 */
	private static final String LINE_SEPARATOR_REGEX = "\\r\\n|\\r|\\n";

	private static Logger log = Logger.getLogger(ListCreatorUtil.class);

	/**
	 * VOTE_CSV_DELETE プロパティを取得する。<br>
	 * 利用したCSVファイルを削除するかを指定する。<br>
	 * true 利用したCSVは削除する。<br>
	 * false 利用したCSVは削除しない。<br>
	 */
	private static final String IS_CSV_DELETE = ResourceFactory.getResource().getString("VOTE_CSV_DELETE");

	/**
	 * CSVファイルを格納する場所を指定する。<br>
	 * テンプレート用のCSVは指定の場所にファイル出力される。<br>
	 */
	private static final String CSV_PATH = ResourceFactory.getResource().getString("VOTE_PATH");

	/**
	 * PRINT_COMMAND プロパティを取得する。<br>
	 */
	private static final String PRINT_COMMAND = ResourceFactory.getResource().getString("PRINT_COMMAND");

	/**
	 * PRINT_SERVER プロパティを取得する。<br>
	 * 実行するサーバーを指定する。<br>
	 */
	private static final String PRINT_SERVER = ResourceFactory.getResource().getString("PRINT_SERVER");

	/**
	 * PRINT_USER プロパティを取得する。<br>
	 * アカウントを指定する。<br>
	 */
	private static final String PRINT_USER = ResourceFactory.getResource().getString("PRINT_USER");

	/**
	 * PRINT_USER_PASSWORD プロパティを取得する。<br>
	 * パスワードを指定する。<br>
	 */
	private static final String PRINT_USER_PASSWORD = ResourceFactory.getResource().getString("PRINT_USER_PASSWORD");

	/**
	 * ASSET_PATH プロパティを取得する。<br>
	 * アセットのパスを指定する。<br>
	 */
	private static final String ASSET = ResourceFactory.getResource().getString("ASSET_PATH");

	/**
	 * PDF を出力ディレクトリの設定。<br>
	 * PDFファイルを格納する場所を指定する。<br>
	 * PDFは指定の場所にファイル出力される。<br>
	 */
	private static final String PDF_DIR = ResourceFactory.getResource().getString("PDF_PATH");

	/**
	 * PDFファイルをダウンロードするURL
	 */
	private static final String PDF_URL = ResourceFactory.getResource().getString("PDF_URL");

	/**
	 * CSVファイルを作成する。
	 *
	 * @param lines 出力データリスト
	 * @param fileName 作成ファイル名(リモートプリントコマンド用)
	 * @return CSVファイル名
	 * @throws ApplicationException ファイルI/Oに失敗した場合
	 */
	public static String writeLinesToCsvFile(List<String[]> lines, String fileName)
			throws ApplicationException {

		// The file is created before the try, so a creation failure is already an
		// ApplicationException and the finally block has no writer to close. A null list throws
		// NullPointerException in the loop, while an empty list still leaves an empty CSV file.
		CSVWriter writer = null;
		File file = createCsvFile(fileName);
		try {
			writer = new CSVWriter(file);
			for (String[] data : lines) {
				// Each row is copied: double quotes become two single quotes, line breaks become
				// "|", and blank cells are left null in the copy passed to writeNext.
				String[] writeData = convertToSingleQuot(data);
				writer.writeNext(writeData);
			}
		} catch (IOException e) {
			throw new ApplicationException("CSVファイルの作成に失敗しました。", e);
		} finally {
			// A failure to close is only logged, so the caller still gets the file name.
			if (writer != null) {
				try {
					writer.close();
					writer = null;
				} catch (IOException e) {
					log.fatal(e);
				}
			}
		}
		// Only the bare name is returned; the invoke methods join it back onto CSV_PATH. For
		// example, prefix "vote" gives a name like "vote<random digits>.csv".
		return file.getName();
	}

	/**
	 * リモートプリントのコマンドを呼び出す。<br />
	 *
	 * @param pdfName アセットID
	 * @param csvFileName CSVファイル名
	 * @param isProtection プロテクトに関する指定
	 * @param imageDir 画像格納ディレクトリ
	 * @return PDF未圧縮ファイルのURL
	 * @throws ApplicationException プリント処理、ファイルI/Oに失敗した場合
	 */
	public static String invokePrprint(String pdfName, String csvFileName, boolean isProtection, String imageDir)
			throws ApplicationException {

		// ファイル区切り文字をシステムプロパティーから取得する。
		String fileSeparator = System.getProperty("file.separator");

		// プリントコマンドに渡すPDFファイルのフルパス
		String pdfFileName = pdfName + "_" + Long.toString(System.currentTimeMillis()) + ".pdf";
		// For example, PDF_DIR "/pdf" and pdfName "A001" give "/pdf/A001_<millis>.pdf". Two calls
		// with the same name in the same millisecond produce the same path.
		String pdfFilePath = PDF_DIR + fileSeparator + pdfFileName;

		// プリントコマンドに渡すCSVファイルのフルパス
		String csvFilePath = CSV_PATH + fileSeparator + csvFileName;

		return doInvokePrprint(csvFilePath, pdfFilePath, isProtection, imageDir);
	}

	/**
	 * リモートプリントのコマンドを呼び出す。<br />
	 *
	 * @param csvFilePath CSVファイルの場所
	 * @param pdfFilePath PDFファイルの場所
	 * @param isProtection プロテクトに関する指定
	 * @param imageDir 画像格納ディレクトリ
	 * @return PDF未圧縮ファイルのURL
	 * @throws ApplicationException プリント処理、ファイルI/Oに失敗した場合
	 */
	public static String doInvokePrprint(String csvFilePath, String pdfFilePath, boolean isProtection, String imageDir)
			throws ApplicationException {

		// リモートプリントサーバ接続先名称
		String server = PRINT_SERVER;
		// リモートプリントサーバ接続ユーザ
		String user = PRINT_USER;
		// リモートプリントサーバドライバ(リモートプリントコマンドコール)
		String command = PRINT_COMMAND;
		// アセットファイルパス(リモートプリントアセットファイル名+パス)
		String assetPath = ASSET;
		// プロテクトに関する指定
		String isProtectionFlg = BooleanUtils.toString(isProtection, "1", "0");

		// 実行コマンド
		String[] args = {
			"rsh", server, "-l", user, command, quoteShellArg(pdfFilePath), quoteShellArg(csvFilePath), assetPath, "''",
			isProtectionFlg, StringUtils.isBlank(imageDir) ? "''" : quoteShellArg(imageDir)
		};

		// Standard error is inherited by this JVM, so only standard output is read, and the
		// command's result comes from that output.
		BufferedReader br = null;
		InputStream is = null;

		try {
			// 指定されたコマンドを別プロセスで実行する。
			Process proc = new ProcessBuilder(args).redirectError(ProcessBuilder.Redirect.INHERIT).start();
			// Closing the child's standard input gives it end-of-input at once, because nothing is
			// ever written to it.
			proc.getOutputStream().close();
			is = proc.getInputStream();
			br = new BufferedReader(new InputStreamReader(is));

			List<String> outputList = new ArrayList<>();
			String s = null;
			// Reads until the process closes its output. waitFor and exit codes are not used.
			while ((s = br.readLine()) != null) {
				outputList.add(s);
			}

			// 帳票作成結果を取得する。コマンドの最後の出力が "0" の場合を正常終了とする。
			String result = "";
			// Only the last output line is checked, and it must equal "0" exactly. For example,
			// output "page 1","0" succeeds, while "0 " or no output at all (result "") throws.
			if (outputList.size() > 0) {
				result = outputList.get(outputList.size() - 1);
			}
			if (!"0".equals(result)) {
				throw new ApplicationException("PDFファイル作成コマンドの実行に失敗しました。result=" + result
						+ " command=" + StringUtils.join(args, " "));
			}

			// PDFファイルの保存場所からファイル名を切り出す。
			File pdfFile = new File(pdfFilePath);
			String pdfFileName = pdfFile.getName();

			// リモートプリントサーバとPDF_URLから、PDFファイルのURLを返却する。
			return "http://" + server + PDF_URL + "/" + pdfFileName;
		} catch (IOException e) {
			// This covers a failure to start the process or to read its output. The full command
			// line goes into the message.
			throw new ApplicationException("PDFファイルの作成に失敗しました。 command=" + StringUtils.join(args, " "), e);
		} finally {
			try {
				// The CSV is removed before the reader is closed. An IOException from closing is
				// logged, not thrown.
				deleteCsvFile(csvFilePath);
				if (br != null) {
					br.close();
					br = null;
				}
			} catch (IOException e) {
				log.fatal(e);
			}
		}
	}

	/**
	 * リモートプリントのコマンドを呼び出す。<br />
	 *
	 * @param pdfName アセットID
	 * @param csvFileName CSVファイル名
	 * @param isProtection プロテクトに関する指定
	 * @param imageDir 画像格納ディレクトリ
	 * @return PDF未圧縮ファイルのURL
	 * @throws ApplicationException プリント処理、ファイルI/Oに失敗した場合
	 */
	public static String invokePrprintBySsh(String pdfName, String csvFileName, boolean isProtection, String imageDir)
			throws ApplicationException {

		// ファイル区切り文字をシステムプロパティーから取得する。
		String fileSeparator = System.getProperty("file.separator");

		// プリントコマンドに渡すPDFファイルのフルパス
		String pdfFileName = pdfName + "_" + Long.toString(System.currentTimeMillis()) + ".pdf";
		String pdfFilePath = PDF_DIR + fileSeparator + pdfFileName;

		// プリントコマンドに渡すCSVファイルのフルパス
		String csvFilePath = CSV_PATH + fileSeparator + csvFileName;

		return doInvokePrprintBySsh(csvFilePath, pdfFilePath, isProtection, imageDir);
	}

	/**
	 * リモートプリントのコマンドを呼び出す。<br />
	 *
	 * @param csvFilePath CSVファイルの場所
	 * @param pdfFilePath PDFファイルの場所
	 * @param isProtection プロテクトに関する指定
	 * @param imageDir 画像格納ディレクトリ
	 * @return PDF未圧縮ファイルのURL
	 * @throws ApplicationException プリント処理、ファイルI/Oに失敗した場合
	 */
	public static String doInvokePrprintBySsh(String csvFilePath, String pdfFilePath, boolean isProtection, String imageDir)
			throws ApplicationException {

		// リモートプリントサーバ接続先名称
		String server = PRINT_SERVER;
		// リモートプリントサーバ接続ユーザ
		String user = PRINT_USER;
		// リモートプリントサーバドライバ(リモートプリントコマンドコール)
		String command = PRINT_COMMAND;
		// アセットファイルパス(リモートプリントアセットファイル名+パス)
		String assetPath = ASSET;
		// プロテクトに関する指定
		String isProtectionFlg = BooleanUtils.toString(isProtection, "1", "0");

		// 実行コマンド
		String[] commands = {
			command, quoteShellArg(pdfFilePath), quoteShellArg(csvFilePath), assetPath, "''", isProtectionFlg,
			StringUtils.isBlank(imageDir) ? "''" : quoteShellArg(imageDir)
		};

		Connection con = null;
		Session session = null;

		try {
			con = new Connection(server);
			con.connect();
			// If the password is rejected, an ApplicationException is thrown, and the finally
			// block still deletes the CSV and closes the connection.
			boolean pres = con.authenticateWithPassword(user, PRINT_USER_PASSWORD);

			if (!pres) {
				throw new ApplicationException("帳票サーバーへの接続に失敗しました。");
			}

			session = con.openSession();
			// The array is joined with spaces into one remote shell command line. The paths are
			// quoted, but assetPath and the flag are passed as they are.
			session.execCommand(StringUtils.join(commands, " "));

			// Reads standard error until the remote side closes it, then waits at most 30000 ms
			// (30 seconds) for the exit status.
			printStderr(session); // コマンド実行時のエラーを出力する
			session.waitForCondition(ChannelCondition.EXIT_STATUS, 30000); // 終了ステータスの到着を待つ

			// Only a reported nonzero status throws. A null status (none received within the wait)
			// lets the URL be returned.
			if ((session.getExitStatus() != null) && (session.getExitStatus().intValue() != 0)) {
				throw new ApplicationException("PDFファイル作成コマンドの実行に失敗しました。result=" + session.getExitStatus()
						+ " command=" + StringUtils.join(commands, " "));
			}

			// PDFファイルの保存場所からファイル名を切り出す。
			File pdfFile = new File(pdfFilePath);
			String pdfFileName = pdfFile.getName();

			// リモートプリントサーバとPDF_URLから、PDFファイルのURLを返却する。
			return "http://" + server + PDF_URL + "/" + pdfFileName;
		} catch (IOException e) {
			throw new ApplicationException("PDFファイルの作成に失敗しました。 command=" + StringUtils.join(commands, " "), e);
		} finally {
			// The CSV is deleted before the session and connection are closed, on every path,
			// including a failed login.
			deleteCsvFile(csvFilePath);

			if (session != null) {
				session.close();
				session = null;
			}

			if (con != null) {
				con.close();
				con = null;
			}
		}
	}

	/**
	 * リモートシェルに渡す引数をシングルクォーテーションで囲む。
	 *
	 * @param arg 引数
	 * @return クォート後の引数
	 */
	private static String quoteShellArg(String arg) {
		// Each single quote is closed, escaped and reopened, so a'b becomes 'a'\''b'. A null
		// argument throws NullPointerException.
		return "'" + arg.replace("'", "'\\''") + "'";
	}

	/**
	 * CSVファイルを作成する。
	 *
	 * @param outFileName ファイル名
	 * @return CSVファイル
	 * @throws ApplicationException ファイル作成に失敗した場合
	 */
	private static File createCsvFile(String outFileName) throws ApplicationException {
		try {
			// File.createTempFile adds random characters between the prefix and ".csv", and it
			// rejects prefixes shorter than three characters with IllegalArgumentException, which
			// is not caught here.
			File f = File.createTempFile(outFileName, ".csv", new File(CSV_PATH));
			// When deletion is enabled, the file is also marked for removal at JVM exit, in case
			// deleteCsvFile never runs for it.
			if ("true".equals(IS_CSV_DELETE)) {
				f.deleteOnExit();
			}
			return f;
		} catch (IOException e) {
			throw new ApplicationException("CSVファイルの作成に失敗しました。", e);
		}
	}

	/**
	 * CSVファイルを削除する。
	 *
	 * @param csvFilePath ファイル名
	 */
	private static void deleteCsvFile(String csvFilePath) {
		// The file is only removed when VOTE_CSV_DELETE is exactly "true". A file that does not
		// exist is skipped silently.
		File f = new File(csvFilePath);
		// 設定ファイルで削除設定を確認
		if ("true".equals(IS_CSV_DELETE) && f.exists()) {
			// ファイルを削除した際の結果を取得し、失敗した場合はログに出す。
			boolean result = f.delete();
			if (!result) {
				log.fatal("CSVファイルの削除に失敗しました。 " + f.getName());
			}
		}
	}

	/**
	 * ダブルクォーテーションをシングルクォーテーション2つに変換し、改行文字を置換する。
	 *
	 * @param lineData 行データ
	 * @return 変換後行データ
	 */
	private static String[] convertToSingleQuot(String[] lineData) {
		// New array slots start as null, so blank or null cells stay null. For example, ["say
		// \"hi\"","a\r\nb"," "] becomes ["say ''hi''","a|b",null].
		String[] convertData = new String[lineData.length];
		for (int i = 0; i < lineData.length; i++) {
			String str = lineData[i];
			if (StringUtils.isNotBlank(str)) {
				convertData[i] = str.replace("\"", "''");
				convertData[i] = replaceLineSeparator(convertData[i]);
			}
		}

		return convertData;
	}

	/**
	 * 改行文字を LINE_SEPARATOR_REPLACE_STRING に変換する。
	 *
	 * @param data 行データ
	 * @return String 変換後行データ
	 */
	private static String replaceLineSeparator(String data) {
		// NULL文字列、空文字列の場合
		if (StringUtils.isBlank(data)) {
			// 処理なし
			return data;
		}

		// \r\n comes first in the alternation, so CRLF becomes a single "|". For example,
		// "a\r\nb\nc" becomes "a|b|c".
		return data.replaceAll(LINE_SEPARATOR_REGEX, LINE_SEPARATOR_REPLACE_STRING);
	}
	/**
	 * 行データから改行文字を削除する
	 *
	 * @param data 行データ
	 * @return 変換後行データ
	 */
	public static String deleteLineSeparator(String data) {

		// Whitespace-only input, such as "\n" alone, is returned unchanged, with its line break
		// kept.
		if (StringUtils.isBlank(data)) {
			return data;
		}

		// Removes CRLF, CR and LF entirely, so "a\r\nb" becomes "ab".
		data = data.replaceAll(LINE_SEPARATOR_REGEX, "");

		return data;
	}

	/**
	 * com.trilead.ssh2.Session の標準エラー出力をログに出力する。
	 *
	 * @param sshSession セション
	 * @throws IOException 標準エラーを取り出す際に,IO異常が発生した場合
	 */
	private static void printStderr(Session sshSession) throws IOException {

		InputStream stderr = null;
		BufferedReader reader = null;
		String line_err = null;

		try {
			// StreamGobbler buffers standard error on its own thread. readLine returns null only
			// once the remote command closes standard error.
			stderr = new StreamGobbler(sshSession.getStderr());
			// Standard error is decoded as UTF-8, whatever the platform default is.
			reader = new BufferedReader(new InputStreamReader(stderr, "UTF-8"));

			for (;;) {
				line_err = reader.readLine();
				if (line_err == null) {
					break;
				}

				log.error(line_err);
			}

		} catch (IOException e) {
			// The exception is rethrown unchanged, and the finally block still closes the reader
			// and then the gobbler.
			throw e;
		} finally {
			if (reader != null) {
				reader.close();
				reader = null;
			}

			if (stderr != null) {
				stderr.close();
				stderr = null;
			}
		}
	}
}
