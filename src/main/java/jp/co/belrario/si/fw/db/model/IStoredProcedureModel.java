package jp.co.belrario.si.fw.db.model;

import java.io.Serializable;

/**
 * ストアドプロシージャ用データモデル
 *
 */
public class IStoredProcedureModel implements Serializable {
}
