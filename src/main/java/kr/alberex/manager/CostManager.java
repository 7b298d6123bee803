package kr.alberex.manager;

public class CostManager {

	private final int LIGHT_COST_1 = 100; // 야외광
	private final int LIGHT_COST_2 = 0; // 스튜디오광
	
	public CostManager() {
	}
	
	/**
	 * @param size spec
	 * @param light 야외광, 스튜디오광
	 * @param cost db size cost
	 */
	public String getCost(int size, int light, String[] cost){
		int sizeCost = Integer.parseInt(cost[size]);
		int lightCost = getLightCost(light);
		int finalCost = sizeCost + lightCost;
		return String.valueOf(finalCost);
	}

	/**
	 * @param size spec
	 * @param light 야외광, 스튜디오광
	 * @param quan quantity
	 * @param sizecost db size cost
	 */
	public String getTotalCost(int[] size, int[] light, int[] quan, String[] sizecost){
		int totalCost = 0;
		for(int i=0; i < size.length; i++){
			int sizeCost = Integer.parseInt(sizecost[size[i]]);
			int lightCost = getLightCost(light[i]);
			totalCost += (sizeCost + lightCost) * quan[i];
		}
		return String.valueOf(totalCost);
	}

	
	private int getLightCost(int light){
		int result = 0;
		switch(light){
		case 0:
			result = LIGHT_COST_1;
			break;
		case 1:
			result = LIGHT_COST_2;
			break;
		}
		return result;
	}

}
