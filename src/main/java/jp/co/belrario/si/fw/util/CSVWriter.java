package jp.co.belrario.si.fw.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * CSV書き込みクラス.<br/>
 * ファイルへはアプリケーションの文字コード(Windows-31J)で書き込む.<br/>
 *
 */
public class CSVWriter extends au.com.bytecode.opencsv.CSVWriter {

    /** ファイル出力時の文字コード */
    private static final String FILE_ENCODING = "Windows-31J";

    /**
     * コンストラクタ
     * @param writer 出力先
     */
    public CSVWriter(Writer writer) {
        super(writer);
    }

    /**
     * コンストラクタ
     * @param file 出力先ファイル
     * @throws IOException ファイルを開けない場合
     */
    public CSVWriter(File file) throws IOException {
        super(new OutputStreamWriter(new FileOutputStream(file), FILE_ENCODING));
    }
}
