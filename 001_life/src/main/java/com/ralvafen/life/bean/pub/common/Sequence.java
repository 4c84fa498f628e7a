package com.ralvafen.life.bean.pub.common;

/**
 * Document numbers.
 */
public class Sequence {

	/**
	 * @param docType document type, e.g. 931
	 * @return the next document number: the type followed by ten digits of sequence S_DOC_SEQ
	 * @throws GenericException
	 */
	public static String getDocSeq(String docType) throws GenericException {
		return docType + String.format("%010d", Sequ.getSequence("S_DOC_SEQ"));
	}
}
