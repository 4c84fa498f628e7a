package com.ralvafen.life.elec.portal.hessian;

import com.ralvafen.life.internet.EbaoHessianServlet;

/**
 * Base of the portal services published over Hessian. EbaoHessianServlet serves the calls and
 * releases the thread's database connection after each.
 */
public abstract class AbstractHessianPortal extends EbaoHessianServlet {
	private static final long serialVersionUID = 1L;
}
