/*
 * Abstract Struts action base that holds the data stream, byte length and file name for one
 * download, plus a per-thread user context that Spring injects through @Autowired. A subclass
 * fills the three download properties through the setters while it runs, and the getters expose
 * them by property name so that a result can read them afterwards. This class does not open, close
 * or check the stream, and contentLength stays 0 until it is set.
 */
package jp.co.belrario.si.fw.action;

import com.opensymphony.xwork2.ActionSupport;

import java.io.InputStream;

import jp.co.belrario.si.fw.context.ThreadUserContext;

import org.apache.struts2.convention.annotation.InterceptorRef;
import org.apache.struts2.convention.annotation.InterceptorRefs;
import org.apache.struts2.convention.annotation.Namespace;
import org.apache.struts2.convention.annotation.ParentPackage;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * ダウンロード用アクションのベース.<br/>
 * Strutsのstreamリザルトが参照するストリーム、サイズ、ファイル名を保持する.<br/>
 *
 */
@Namespace("/")
@ParentPackage("default")
@InterceptorRefs(@InterceptorRef("myStack"))
public abstract class DownloadActionSupport extends ActionSupport {

    /**
     * シリアルUID
     */
    private static final long serialVersionUID = 1L;

    /** スレッドごとのユーザー情報コンテキスト */
    @Autowired ThreadUserContext threadUserContext;

    /** ダウンロードするデータ */
    private InputStream inputStream;

    /** ダウンロードするデータのサイズ */
    private long contentLength;

    /** ダウンロードするファイル名 */
    private String fileName;

    /**
     * @return threadUserContext
     */
    public ThreadUserContext getThreadUserContext() {
        // Returns the injected context; it is null when the action was not built by Spring.
        return threadUserContext;
    }

    /**
     * @return ダウンロードするデータ
     */
    public InputStream getInputStream() {
        // Returns the stream exactly as it was set, or null if setInputStream was never called;
        // nothing in this class closes it.
        return inputStream;
    }

    /**
     * @param inputStream ダウンロードするデータ
     */
    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    /**
     * @return ダウンロードするデータのサイズ
     */
    public long getContentLength() {
        // Defaults to 0 when setContentLength was never called.
        return contentLength;
    }

    /**
     * @param contentLength ダウンロードするデータのサイズ
     */
    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    /**
     * @return ダウンロードするファイル名
     */
    public String getFileName() {
        // Null until set; the name is stored without any escaping or encoding.
        return fileName;
    }

    /**
     * @param fileName ダウンロードするファイル名
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
