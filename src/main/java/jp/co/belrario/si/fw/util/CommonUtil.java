/*
 * Collects static helpers that detect a live environment from the server's cluster-name system
 * property, normalise a tilde and one numeric character reference in a string, compute a
 * tax-inclusive price, and copy objects either shallowly by matching bean property names or deeply
 * by a serialization round trip.
 */
package jp.co.belrario.si.fw.util;

import java.beans.PropertyDescriptor;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;

import jp.co.belrario.si.fw.exception.ApplicationException;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * 共通処理を纏めたもの
 * 
 */
public class CommonUtil {

	/** システムプロパティの "クラスタ名" */
	public static final String CLUSTER_NAME_KEY = "com.sun.aas.clusterName";
	
	/** システムプロパティの "クラスタ名" のデバッグ用 */
	public static final String DEBUG_CLUSTER_NAME = "MyDebugJEE";

	/**
	 * GF組み込みのシステムプロパティから今実行している環境のクラスタ名を返却
	 * システムプロパティが取得できない場合は、nullの返却を行う。
	 * 
	 * @return クラスタ名
	 */
	public static String getClusterName() {
		
		String clusterName = System.getProperty(CLUSTER_NAME_KEY);
		
		// デバッグ用のクラスタ名
		if (DEBUG_CLUSTER_NAME.equals(clusterName)) {
			return null;
		}
		
		return clusterName;
	}
	
	/**
	 * 実行環境が本番かどうかを返します。
	 * クラスタ名が取得できる場合に本番環境と判定します。
	 * 
	 * @return true：本番環境
	 * 		   false：その他環境
	 */
	public static boolean isRunningLiveEnvironment() {
		// True only when the property is set and differs from the debug name.
		if (getClusterName() != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * ＪＩＳのコードに置換を行う。 （MS版）
	 * JISコード変換
	 * @param sSource 変換する文字列
	 * @return 変換した文字列
	 */
	public static String toJIS(String sSource) {

		String sReturn;

		if (sSource == null) {
			// Null input becomes an empty string, so the method never returns null.
			sSource = "";
		}

		int charPoint = -1;
		int charPointFlg = 0;

		// Maps the fullwidth tilde to the wave dash before the reference scan.
		sReturn = sSource.replace('～', '〜');

		// Each pass removes one occurrence, so the loop ends; the form with a trailing semicolon
		// is handled first and drops 8 characters, otherwise 7, so "a&#13221;b" and "a&#13221b"
		// both become "a？b".
		while (sReturn.indexOf("&#13221") != -1) {

			if (sReturn.indexOf("&#13221;") != -1) {
				charPoint = sReturn.indexOf("&#13221;");
				charPointFlg = 1;
			} else if (sReturn.indexOf("&#13221") != -1) {
				charPoint = sReturn.indexOf("&#13221");
				charPointFlg = 2;
			}

			if (charPoint != -1) {
				if (charPointFlg == 1) {
					sReturn = sReturn.substring(0, charPoint) + "？"
							+ sReturn.substring(charPoint + 8, sReturn.length());
				} else if (charPointFlg == 2) {
					sReturn = sReturn.substring(0, charPoint) + "？"
							+ sReturn.substring(charPoint + 7, sReturn.length());
				}
			}
		}

		return sReturn;		
	}

	/**
	 * 消費税の計算
	 * 
	 * @param bdkingaku BigDecimalで表されるお金
	 * @param zeiritu 税率(%を除いたint型の値)
	 * @return 税込み価格を含むString型の数値
	 * @throws ApplicationException 計算中に例外が発生した場合
	 */
	public static String getPriceWithTax(BigDecimal bdkingaku, int zeiritu) throws ApplicationException {

		String sReturn = "";

		// The amount is rounded to whole units first, then multiplied by 100 plus the rate and
		// divided by 100 with half-up rounding: 1000.5 at 10 becomes 1001, 1001*110 = 110110, and
		// 110110/100 = 1101.1 gives "1101".
		try {
			// 100 + 税率をBigDecimal型に変換
			BigDecimal bdZeiritu = new BigDecimal(Integer.toString(zeiritu + 100));

			// 100で割るために使用
			BigDecimal bd100 = new BigDecimal("100");

			// 小数点以下を四捨五入(ROUND_HALF_UP)
			bdkingaku = bdkingaku.setScale(0, BigDecimal.ROUND_HALF_UP);

			// 税込み金額に変換
			long zeiKomi = bdkingaku.multiply(bdZeiritu).divide(bd100, 0, BigDecimal.ROUND_HALF_UP).longValue();

			// Stringに変換
			sReturn = Long.toString(zeiKomi);
		} catch (Exception e) {
			// A null amount causes a NullPointerException, which is rethrown as
			// ApplicationException.
			throw new ApplicationException(e);
		}
		return sReturn;
	}

	/**
	 * JavaBeansのプロパティ値を同じ名前のプロパティにコピーします。
	 * sourceまたはtargetがnullの場合は何もしません。
	 * 
	 * @param source コピー元のBeanのインスタンス
	 * @param target コピー先のBeanのインスタンス
	 */
	public static void copyProperties(Object source, Object target) {
	
		if (source == null || target == null) return;
	
		PropertyDescriptor[] origDescriptors = PropertyUtils.
	                   getPropertyDescriptors(source);
	
		// Names come from the source's descriptors, and a name is copied only if the target also
		// has a property of that name.
		for (int i = 0; i < origDescriptors.length; i++){
			// Any other failure, such as a source property without a getter, skips only that
			// property and the loop continues.
			try {
				String name = origDescriptors[i].getName();
	
				if (PropertyUtils.getPropertyDescriptor(target, name) != null) {
					Object value = PropertyUtils.getSimpleProperty(source, name);
	
					try{
						// A target property without a setter makes this throw
						// NoSuchMethodException, which skips just that property.
						PropertyUtils.setSimpleProperty(target, name, value);
					} catch (NoSuchMethodException  e) {
	                    // readOnlyの場合は対象に含めない
					}
				}
			} catch (Exception e) {
	            // 特に何もしない
			}
		}
	}
	
	/**
	 * オブジェクトをバイト列に変換し、再度オブジェクトへ戻すことでディープコピーを行う。
	 * 
	 * @param serializable コピー元のオブジェクト
	 * @return コピーしたオブジェクト
	 * @throws IOException コピー時の例外
	 * @throws ClassNotFoundException コピー時の例外
	 */
	public static Serializable deepCopy(final Serializable serializable) throws IOException, ClassNotFoundException {

		// 元データが存在しないとき
		if (serializable == null) {
			return null;
		}

		// ディープコピー処理

		// 書き込み側の設定
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		// The output stream is closed before toByteArray so that its buffered data is flushed into
		// the byte array.
		ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);

		// ByteArrayインスタンスへ書き込み
		objectOutputStream.writeObject(serializable);

		// 書き込みを完了
		objectOutputStream.close();

		// ByteArray化
		byte[] bytes = byteArrayOutputStream.toByteArray();

		// 読み込み側の設定
		ObjectInputStream objectInputStream = new ObjectInputStream(new ByteArrayInputStream(bytes));

		// コピーしたインスタンスを得る
		Object copyObject = objectInputStream.readObject();

		objectInputStream.close();

		// Every object reachable from the argument must be Serializable; otherwise writeObject
		// throws NotSerializableException, an IOException.
		return (Serializable) copyObject;
	}

}
