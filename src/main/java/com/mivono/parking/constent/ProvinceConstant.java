/*
 * One comma-separated string of 34 single-character region abbreviations, meant to be split on
 * commas.
 */
package com.mivono.parking.constent;

public class ProvinceConstant {

	// 中国所有的省、自治区、直辖市的配置
	public static String province = "京,津,冀,晋,蒙,辽,吉,黑,沪,苏,浙,皖,闽,赣,鲁,豫,鄂,湘,"
			+ "粤,桂,琼,渝,川,贵,云,藏,陕,甘,青,宁,新,港,澳,台";

}
