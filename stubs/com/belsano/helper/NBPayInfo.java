// Stand-in for the platform SDK's order (sign-in and billing service, not rebuilt): the setters
// the activity calls, and the order id that the stand-in SDK answers with.
package com.belsano.helper;

public class NBPayInfo {
	private String cpOrderId, goodsId, goodsName, goodsDesc, unitName, cpExtra;
	private int goodsNum, coinNum, orderAmount;

	public String getCpOrderId() { return cpOrderId; }
	public void setCpOrderId(String cpOrderId) { this.cpOrderId = cpOrderId; }
	public void setGoodsId(String goodsId) { this.goodsId = goodsId; }
	public void setGoodsName(String goodsName) { this.goodsName = goodsName; }
	public void setGoodsDesc(String goodsDesc) { this.goodsDesc = goodsDesc; }
	public void setUnitName(String unitName) { this.unitName = unitName; }
	public void setGoodsNum(int goodsNum) { this.goodsNum = goodsNum; }
	public void setGoinNum(int coinNum) { this.coinNum = coinNum; }
	public void setOrderAmount(int orderAmount) { this.orderAmount = orderAmount; }
	public void setCpExtra(String cpExtra) { this.cpExtra = cpExtra; }

	@Override
	public String toString() {
		return cpOrderId + " " + goodsId + " " + goodsName + " " + goodsDesc + " " + unitName + " x" + goodsNum
				+ " coins=" + coinNum + " amount=" + orderAmount + " " + cpExtra;
	}
}
