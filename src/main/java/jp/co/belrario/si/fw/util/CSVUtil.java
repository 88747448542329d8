/*
 * Splits one delimited line into fields and writes rows to a temporary CSV file through CSVWriter.
 * Splitting takes two passes: the first cuts at delimiters that fall outside double quotes, and
 * the second strips each field's enclosing quotes and turns doubled quotes into one. Every writing
 * overload passes its rows to the two-argument form, which writes an optional header row before
 * the data rows.
 */
package jp.co.belrario.si.fw.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * CSV操作のためのユーティリティクラスです。
 * 
 */
public class CSVUtil {
	/**
	 * コンストラクタ
	 */
	protected CSVUtil() {
		//何もしない
	}

	/**
	 * CSV1行を各項目に分割する。
	 * @param line CSV1行
	 * @param delimiter 区切り文字
	 * @return 処理正常終了時は分割した各項目の文字列。引数の文字列がNULL、または区切り文字列がNULL、または処理異常時はNULL。
	 */
	public static String[] splitString(final String line, final String delimiter) {

		try {

			if (line == null) {
				return null;
			}

			if (delimiter == null || delimiter.length() == 0) {
				return null;
			}

			ArrayList ary = new ArrayList();
			// Only the first character of the delimiter is used, so ", " splits on ',' alone.
			int delim = delimiter.charAt(0);
			int quote = 0;
			int st = 0;

			for (int i = 0; i < line.length(); i++) {
				char c = line.charAt(i);
				if (c == '"') {
					quote++;
				}
				// A delimiter counts only after an even number of quotes, so a,"b,c",d yields a |
				// "b,c" | d.
				if (c == delim && quote % 2 == 0) {
					ary.add(line.substring(st, i));
					st = i + 1;
				}
			}
			// A trailing delimiter adds an empty last field, so "a," gives ["a", ""].
			if (st < line.length()) {
				ary.add(line.substring(st));
			} else {
				ary.add("");
			}

			// ここから余分な "を消す処理
			String[] tok = (String[]) ary.toArray(new String[ary.size()]);

			for (int i = 0; i < tok.length; i++) {
				quote = 0;

				StringBuffer buf = new StringBuffer();
				for (int j = 0; j < tok[i].length(); j++) {
					char c = tok[i].charAt(j);
					char d = j == tok[i].length() - 1 ? 0 : tok[i].charAt(j + 1);
					if (c == '"') {
						// The first quote and a final quote are dropped, and "" keeps one quote,
						// so "x""y" becomes x"y. Any other quote makes the whole result null.
						if (d == 0 || quote == 0) {
							quote++;
							continue;
						} else if (d == '"') {
							buf.append(c);
							j++;
						} else {
							return null;
						}
					} else {
						buf.append(c);
					}
				}
				tok[i] = buf.toString();
			}

			return tok;
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * CSVファイル書き込み用
	 * @param line 書き込み内容
	 * @return ファイル
	 * @throws IOException 
	 */
	public static File writeCSVFile(final String[] line) throws IOException {
		List<String[]> allLines = new ArrayList<String[]>();
		allLines.add(line);
		
		return writeCSVFile(null, allLines);
	}
	
	/**
	 * CSVファイル書き込み用
	 * @param allLines 書き込み内容
	 * @return ファイル
	 * @throws IOException 
	 */
	public static File writeCSVFile(final List allLines) throws IOException {
		return writeCSVFile(null, allLines);
	}
	
	/**
	 * CSVファイル書き込み用
	 * @param columnNames 項目名
	 * @param allLines 書き込み内容
	 * @return ファイル
	 * @throws IOException 
	 */
	public static File writeCSVFile(final String[] columnNames, final List allLines) throws IOException {
		
		CSVWriter writer = null;
		
		try {
			File csvFile = File.createTempFile("pvtemp", ".csv");
			// The temporary file is deleted when the JVM exits, so callers must use it before
			// then.
			csvFile.deleteOnExit();
			
			BufferedWriter bw = new BufferedWriter(new FileWriter(csvFile, true));	
			
			//ファイルへの出力
			writer = new CSVWriter(bw);
			if (columnNames != null) {
				writer.writeNext(columnNames);
			}
			writer.writeAll(allLines);
			
			return csvFile;
		} finally {
			if (writer != null) {
				// Closing in finally releases the file even when writing throws.
				writer.close();
			}
		}
	}
}
