package com.alvono.yizhipingtu.logic;

import static org.junit.Assert.assertEquals;

import com.alvono.yizhipingtu.util.Box;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BoxServiceTest {

	/**
	 * A board can be solved by sliding when the parity of its permutation (the empty cell
	 * counted as the tile whose home is bottom right) equals the parity of the empty cell's
	 * distance from bottom right.
	 */
	@Test
	public void shuffledBoardsAreSolvableBySliding() {
		// Twenty shuffles are made for each of sizes 3 to 5, which covers both odd and even
		// widths.
		for (int size = 3; size <= 5; size++) {
			for (int n = 0; n < 20; n++) {
				Box[][] boxes = new Box[size][size];
				for (int i = 0; i < size; i++) {
					for (int j = 0; j < size; j++) {
						boxes[i][j] = new Box();
						boxes[i][j].setX(i);
						boxes[i][j].setY(j);
					}
				}
				boxes = new BoxService().randomBoxesArray(boxes, size);
				int[] order = new int[size * size];
				int distance = 0;
				for (int i = 0; i < size; i++) {
					for (int j = 0; j < size; j++) {
						Box box = boxes[i][j];
						// Cell (i, j) is stored at j * size + i and the box's home as y * size +
						// x, so an unshuffled board gives 0, 1, 2, ... with no inversions.
						order[j * size + i] = box.getY() * size + box.getX();
						// The box whose home is bottom right stands for the empty cell. At top
						// left on a 3 by 3 board its distance is 2 + 2 = 4, so the inversions must
						// be even.
						if (box.getX() == size - 1 && box.getY() == size - 1) {
							distance = (size - 1 - i) + (size - 1 - j);
						}
					}
				}
				int inversions = 0;
				for (int a = 0; a < order.length; a++) {
					for (int b = a + 1; b < order.length; b++) {
						if (order[a] > order[b]) {
							inversions++;
						}
					}
				}
				assertEquals("size " + size, distance % 2, inversions % 2);
			}
		}
	}
}
