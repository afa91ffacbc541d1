package app.util;

public class RandomUtil {

    /**
     * 包含两边范围，随机取值
     * 
     * @param min
     *            范围小值
     * @param max
     *            范围大值
     * @return
     */
    public static int randomInRange(int min, int max) {
        return randomIn(min, max, true);
    }

    /**
     * 随机取值
     * 
     * @param min
     *            范围小值
     * @param max
     *            范围大值
     * @param isIllude
     *            是否包括两边的数字
     * @return
     */
    public static int randomIn(int min, int max, boolean isIllude) {
        double randomDouble = Math.random();

        // 如果不包含两边，则需要缩小范围
        if (!isIllude) {
            min++;
            max--;
        }

        // Inclusive example: min 1, max 3 gives random*3 in [0,3), truncated to 0..2, plus 1, so
        // 1..3. Exclusive with min 1 and max 5 gives 2..4.
        return (int) (randomDouble * (max - min + 1)) + min;
    }

}
