/*
 * Contract for actions that prepare a model through prepareModel.
 */
package jp.co.belrario.si.fw.action;

/**
 * サービスバリデーションインターフェイス. <br/> サービスのバリデーションをコールする<br/>
 * 
 * 
 */
public interface ServiceValidatable {
    void prepareModel();
}
