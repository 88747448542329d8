package jp.co.belrario.si.fw.print.logic;

import java.util.List;

import jp.co.belrario.si.fw.exception.ApplicationException;
import jp.co.belrario.si.fw.print.util.ListCreatorUtil;

/**
 * 帳票画面用のBaseListCreatorLogicクラス。
 */
public abstract class BaseListCreatorLogic {
	/**
	 * テンプレート用のCSVファイルを作成する。
	 *
	 * @param outputDataList 出力データリスト
	 * @param fileName ファイル名（prefix）
	 * @return CSVファイル名
	 * @throws ApplicationException ファイルI/Oに失敗した場合
	 */
	public String writeLinesToCsvFile(List<String[]> outputDataList, String fileName) {
		return ListCreatorUtil.writeLinesToCsvFile(outputDataList, fileName);
	}

	/**
	 * リモートプリントのコマンドを呼び出す。<br />
	 * デフォルトでプロテクト有り
	 *
	 * @param assetId アセットID
	 * @param inputCsvFileName 利用CSVファイル名
	 * @param imageDir 画像格納ディレクトリ
	 * @return PDF未圧縮ファイルのURL
	 * @throws ApplicationException プリント処理
	 */
	public static String invokePrprint(String assetId, String inputCsvFileName, String imageDir)
			throws ApplicationException {
		return invokePrprint(assetId, inputCsvFileName, true, imageDir);
	}

	/**
	 * リモートプリントのコマンドを呼び出す。<br />
	 *
	 * @param assetId アセットID
	 * @param inputCsvFileName 利用CSVファイル名
	 * @param isProtection プロテクトに関する指定
	 * @param imageDir 画像格納ディレクトリ
	 * @return PDF未圧縮ファイルのURL
	 * @throws ApplicationException プリント処理
	 */
	public static String invokePrprint(String assetId, String inputCsvFileName, boolean isProtection, String imageDir)
			throws ApplicationException {
		return ListCreatorUtil.invokePrprint(assetId, inputCsvFileName, isProtection, imageDir);
	}

	/**
	 * リモートプリントのコマンドを呼び出す。<br />
	 *
	 * @param csvFilePath CSVファイルの場所
	 * @param pdfFilePath PDFファイル出力場所
	 * @param isProtection プロテクトに関する指定
	 * @param imageDir 画像格納ディレクトリ
	 * @return PDF未圧縮ファイルのURL
	 * @throws ApplicationException プリント処理、ファイルI/Oに失敗した場合
	 */
	public static String doInvokePrprint(String csvFilePath, String pdfFilePath, boolean isProtection, String imageDir)
			throws ApplicationException {
		return ListCreatorUtil.doInvokePrprint(csvFilePath, pdfFilePath, isProtection, imageDir);
	}

	/**
	 * リモートプリントのコマンドを呼び出す。<br />
	 * デフォルトでプロテクト有り
	 *
	 * @param assetId アセットID
	 * @param inputCsvFileName 利用CSVファイル名
	 * @param imageDir 画像格納ディレクトリ
	 * @return PDF未圧縮ファイルのURL
	 * @throws ApplicationException プリント処理
	 */
	public static String invokePrprintBySsh(String assetId, String inputCsvFileName, String imageDir)
			throws ApplicationException {
		return invokePrprintBySsh(assetId, inputCsvFileName, true, imageDir);
	}

	/**
	 * リモートプリントのコマンドを呼び出す。<br />
	 *
	 * @param assetId アセットID
	 * @param inputCsvFileName 利用CSVファイル名
	 * @param isProtection プロテクトに関する指定
	 * @param imageDir 画像格納ディレクトリ
	 * @return PDF未圧縮ファイルのURL
	 * @throws ApplicationException プリント処理
	 */
	public static String invokePrprintBySsh(String assetId, String inputCsvFileName, boolean isProtection, String imageDir)
			throws ApplicationException {
		return ListCreatorUtil.invokePrprintBySsh(assetId, inputCsvFileName, isProtection, imageDir);
	}

	/**
	 * リモートプリントのコマンドを呼び出す。<br />
	 *
	 * @param csvFilePath CSVファイルの場所
	 * @param pdfFilePath PDFファイル出力場所
	 * @param isProtection プロテクトに関する指定
	 * @param imageDir 画像格納ディレクトリ
	 * @return PDF未圧縮ファイルのURL
	 * @throws ApplicationException プリント処理、ファイルI/Oに失敗した場合
	 */
	public static String doInvokePrintBySsh(String csvFilePath, String pdfFilePath, boolean isProtection, String imageDir)
			throws ApplicationException {
		return ListCreatorUtil.doInvokePrprintBySsh(csvFilePath, pdfFilePath, isProtection, imageDir);
	}
}
