/*
 * Builds a CSV from a list and prepares it as the download response. Subclasses supply the file
 * name, an optional title row, and the conversion of each element into column values. download
 * writes to a temporary file, reads it back into memory, sets stream, length and name, then
 * deletes the file.
 */
package jp.co.belrario.si.fw.action;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;

import jp.co.belrario.si.fw.exception.ApplicationException;
import jp.co.belrario.si.fw.print.util.ListCreatorUtil;
import jp.co.belrario.si.fw.util.CSVWriter;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

/**
 * CSVを作成・ダウンロードするためのAction.<br/>
 * CSVを作成・ダウンロードするアクションは本クラスを継承する.<br/>
 * タイトルやCSV内への記述などをオーバーライドすれば独自のCSVを作成可能となる.<br/>
 *
 */
public abstract class CSVDownloadAction extends DownloadActionSupport {

    /**
     * CSVファイル名を返す.
     * @return CSVファイル名
     */
    protected abstract String getCsvFileNm();

    /**
     * タイトルを返す.
     * @return String[] タイトル
     */
    protected abstract String[] getTitle();

    /**
     * CSVの内容を返す.
     * @return CSVの内容
     */
    protected abstract <T> List<String> getLineData(T obj);

    /**
     * リストのデータからCSVを作成し、ダウンロードを行う.
     * @param list リストのデータ
     */
    protected <T>void download(List<T> list) throws Exception {
        CSVWriter writer = null;
        String fileName = getCsvFileNm();
        // The temp file is created before the try block, so a failure here throws without reaching
        // the finally.
        File file = getCsvFile(fileName);
        try {
            writer = new CSVWriter(file);
            // タイトルの設定
            String[] midashiLine = getTitle();
            // A null or empty title array writes no header row.
            if (midashiLine != null && midashiLine.length > 0) {
                writer.writeNext(getTitle());
            }
            // データの設定
            for(T line : list){
                List<String> lineData = getLineData(line);
                // 改行の除去とnull対策
                for (int i = 0; i < lineData.size(); i++) {
                    String linDataStr = lineData.get(i);
                    linDataStr=  ListCreatorUtil.deleteLineSeparator(linDataStr);
                    // A null column becomes an empty string before writing.
                    lineData.set(i, StringUtils.defaultString(linDataStr));
                }

                // 最後にデータの書き込みを行う
                writer.writeNext(lineData.toArray(new String[lineData.size()]));
            }
            // Closing here flushes the writer, so the file is complete before it is read back.
            writer.close();

            byte[] data = FileUtils.readFileToByteArray(file);
            // The bytes are held in memory, so the stream still works after the finally deletes
            // the file.
            setInputStream(new ByteArrayInputStream(data));
            setContentLength(file.length());
            setFileName(fileName);
        } catch (IOException e) {
            // The IOException is rethrown as an ApplicationException carrying its message.
            throw new ApplicationException("CSVダウンロード失敗。" + e.getMessage());
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    // 無視。
                }
            }
            // 一時ファイルの削除
            file.delete();
        }
    }

    /**
     * CSVファイル用の実ファイルを作成する.<br/>
     * 拡張子の部分でコケたくないからあったりなかったりしても.csvにしてみる.<br/>
     */
    private File getCsvFile(String fileName){
        try{
            // Every ".csv" is removed from the name and ".csv" is then used as the suffix, so
            // "list.csv" and "list" both give a temp name that starts with "list" and ends in
            // ".csv". createTempFile needs a prefix of at least three characters.
            String nm = fileName.replace(".csv", "");
            File fp = File.createTempFile(nm, ".csv");
            return fp;
        }catch (IOException e) {
            throw new ApplicationException("CSVファイル作成失敗。");
        }
    }
}
