package com.ralvafen.life.system.paraadmin.entity;

/**
 * One system parameter (a T_PARA_DEFINE row).
 */
public class ParaModel {
	private String paraValue;

	public ParaModel(String paraValue) {
		this.paraValue = paraValue;
	}

	public String getParaValue() {
		return paraValue;
	}
}
