/*
 * Checks how AppException turns an error code, the text found for that code and language, and
 * optional extra info into its message and description, and how the two ExceptionFactory classes
 * wrap throwables. The local factory keeps an AppException as an AppException but turns any other
 * throwable into code 99999 with the cause's message appended. The framework factory keeps an
 * AppException's code, drops the extra info from its own text and shows the original message as
 * the nested one.
 */
package com.ralvafen.life.bean.pub.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.sql.SQLException;

import org.junit.Test;

/**
 * The error texts every job's RETURN_MESSAGE and error_desc are made of: getMessage is
 * ERR_&lt;code&gt;:&lt;text&gt;(&lt;addInfo&gt;) plus the nested exception, getErrorDescription
 * is &lt;text&gt;(&lt;addInfo&gt;).
 */
public class GenericExceptionTest {

	@Test
	public void codeTextAndAddInfo() {
		// The extra info goes in parentheses after the code's text, in the message and the
		// description alike.
		AppException withInfo = new AppException(1000043L, "保单号为空");
		assertEquals("ERR_1000043:校验不通过(保单号为空)", withInfo.getMessage());
		assertEquals("校验不通过(保单号为空)", withInfo.getErrorDescription("211"));

		// Without extra info, neither form has parentheses.
		AppException bare = new AppException(39201L);
		assertEquals("ERR_39201:保单ID为空", bare.getMessage());
		assertEquals("保单ID为空", bare.getErrorDescription(Env.DEFAULT_LANGUAGE_ID));
	}

	@Test
	public void unknownCodeOrLanguage() {
		// An unknown code, or a known code asked in an unknown language, gives the 'Msg Not Found'
		// text, and any extra info is still appended.
		assertEquals("ERR_123:Msg Not Found: ERR_123(x)", new AppException(123L, "x").getMessage());
		assertEquals("Msg Not Found: ERR_39201", new AppException(39201L).getErrorDescription("999"));
	}

	@Test
	public void nestedException() {
		assertSame(ExceptionFactory.parse(new AppException(39201L)).getClass(), AppException.class);

		// Only the message carries the cause after ' Nested Exception is:'; the description stops
		// at the text, and a cause without a message shows as null.
		GenericException wrapped = ExceptionFactory.parse(new SQLException("ORA-00054"));
		assertEquals(99999L, wrapped.getErrorCode());
		assertEquals("ERR_99999:系统异常 Nested Exception is:ORA-00054", wrapped.getMessage());
		assertEquals("系统异常", wrapped.getErrorDescription("211"));
		assertEquals("ERR_99999:系统异常 Nested Exception is:null",
				ExceptionFactory.parse(new NullPointerException()).getMessage());

		// The framework factory keeps an AppException's code and shows it as the nested one.
		GenericException framework = com.ralvafen.framework.ExceptionFactory.parse(new AppException(1000043L, "x"));
		assertEquals(1000043L, framework.getErrorCode());
		assertEquals("ERR_1000043:校验不通过 Nested Exception is:ERR_1000043:校验不通过(x)", framework.getMessage());
	}
}
