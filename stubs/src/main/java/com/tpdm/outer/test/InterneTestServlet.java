package com.tpdm.outer.test;

import com.ralvafen.life.internet.HessianTestServlet;

/**
 * Stands in for com.tpdm.outer.test.InterneTestServlet, another vendor's internet test servlet,
 * which HessianTestServlet.main uses to read a test request (XML) into a map. That conversion is
 * HessianTestServlet's own Dom2Map, which this class inherits.
 */
public class InterneTestServlet extends HessianTestServlet {
	private static final long serialVersionUID = 1L;
}
