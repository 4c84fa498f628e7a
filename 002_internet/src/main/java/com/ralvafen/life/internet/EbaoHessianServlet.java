/*
 * Hands each call to the Hessian superclass for dispatch, keeping the incoming request in a public
 * field first; the finally block logs and calls DBConnection.destroy after every call, including
 * calls that throw IOException or ServletException, which are rethrown unchanged.
 */
package com.ralvafen.life.internet;

import com.caucho.hessian.server.HessianServlet;
import com.ralvafen.life.bean.pub.common.Log;
import com.ralvafen.life.bean.pub.common.internal.DBConnection;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class EbaoHessianServlet extends HessianServlet {
	  public  ServletRequest request;
	  private static final long serialVersionUID = 1L;
	public void service( ServletRequest request,
            ServletResponse response)
throws IOException, ServletException
{
		try{
				this.request=request;
        super.service(request,response);
		}catch(IOException ioe){
				throw ioe;
		}catch(ServletException servletE){
				throw servletE;
		}finally{
				Log.debug("$$$$$$$Hessian close db ");
 				DBConnection.destroy();
  		}
 }

}
