/*
 * Shuffles puzzle layouts. randomBoxesArray moves the empty cell by random steps to adjacent cells
 * only. The other methods swap cells directly, either with a mirrored position or with (0,0).
 */
package com.alvono.yizhipingtu.logic;

import com.alvono.yizhipingtu.log.LogUtil;
import com.alvono.yizhipingtu.util.Box;

import java.util.Random;

public class BoxService {
	/**
	 * 数组乱序
	 * 
	 * @param set
	 */
	public int[] randomArray(int[] set) {
		// Each pass swaps set[j] with its mirror set[length-1-j] using sums. For length 5 with
		// j=1, indexes 1 and 3 trade values. Int overflow in the sum still restores both values
		// because the arithmetic wraps.
		for (int i = 0; i < set.length + 1; i++) {
			Random random = new Random();
			int j = random.nextInt(set.length);
			// 与自身交换时加减法会把元素清零
			if (j == set.length - 1 - j) {
				continue;
			}
			// 交换设i，j，temp=j,j=length-j,length-j=temp
			set[j] += set[set.length - 1 - j];
			set[set.length - 1 - j] = set[j] - set[set.length - 1 - j];
			set[j] -= set[set.length - 1 - j];
		}
		return set;
	}

	/**
	 * 数组乱序
	 * 
	 * @param set
	 * @param size
	 */
	public Box[][] randomBoxesArray(Box[][] set, int size) {
		// 每一次变换两个元素
		// 基准为空白块(size-1,size-1)，随机选取挨着的boxes进行交换
		Random random = new Random();
		// The walk starts at the empty cell, which initGame leaves at (size-1,size-1).
		int j = size - 1;
		int k = size - 1;
		// For size 3 this makes 3*3*3*10 = 270 moves, each one swap of neighbours.
		for (int i = 0; i < size * size * size * 10; i++) {
			// 随机选取方向
			int pos = random.nextInt(4);
			boolean isChg = false;
			Box box = set[j][k];
			LogUtil.i("randomBoxesArray jk(" + j + "," + k + ") pos=" + pos + ",=" + i);
			// Redraws the direction until it is a legal move. In a corner only two of the four
			// directions succeed.
			while (!isChg) {
				LogUtil.i("  ->> pos=" + pos);
				switch (pos) {
				case 0:
					// up
					if (k > 0) {
						isChg = true;
						// 交换(j,k)->(j,k-1)
						set[j][k] = set[j][k - 1];
						set[j][k - 1] = box;
						k--;
					}
					break;
				case 1:
					// down
					if (k < (size - 1)) {
						isChg = true;
						// 交换(j,k)->(j,k+1)
						set[j][k] = set[j][k + 1];
						set[j][k + 1] = box;
						k++;
					}
					break;
				case 2:
					// left
					if (j > 0) {
						isChg = true;
						// 交换(j,k)->(j-1,k)
						set[j][k] = set[j - 1][k];
						set[j - 1][k] = box;
						j--;
					}
					break;
				case 3:
					// right
					if (j < (size - 1)) {
						isChg = true;
						// 交换(j,k)->(j+1,k)
						set[j][k] = set[j + 1][k];
						set[j + 1][k] = box;
						j++;
					}
					break;
				}

				if (!isChg) {
					pos = random.nextInt(4);
				}
			}
		}
		return set;
	}

	/**
	 * 数组乱序
	 * 
	 * @param set
	 * @param size
	 */
	public Box[][] randomBoxesArrayII(Box[][] set, int size) {
		// Does size swaps with (0,0); j and k are drawn from set.length, so the grid is taken as
		// square.
		for (int i = 0; i < size; i++) {
			Random random = new Random();
			int j = random.nextInt(set.length);
			int k = random.nextInt(set.length);
			// 随机元素与(0,0)交换
			Box box = set[j][k];
			set[j][k] = set[0][0];
			set[0][0] = box;
		}
		return set;
	}
	
	
	/**
	 * 2位数组乱序
	 * 
	 * @param set
	 * @param size
	 */
	public int[][] randomTwoDimensionalArray(int[][] set, int size) {
		for (int i = 0; i < size; i++) {
			Random random = new Random();
			int j = random.nextInt(set.length);
			int k = random.nextInt(set.length);
			// 与自身交换时加减法会把元素清零
			if (j == set.length - 1 - j && k == set.length - 1 - k) {
				continue;
			}
			// 交换设i，j，temp=j,j=length-j,length-j=temp
			set[j][k] += set[set.length - 1 - j][set.length - 1 - k];
			set[set.length - 1 - j][set.length - 1 - k] = set[j][k]
					- set[set.length - 1 - j][set.length - 1 - k];
			set[j][k] -= set[set.length - 1 - j][set.length - 1 - k];
		}
		return set;
	}
}
