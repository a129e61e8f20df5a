// Stakes figures (starting chips, small blind, big blind, prize) and the stakes screen's cell size
public class Layout
{
  public static int cellWidth;
  public static int cellHeight;
  /**
   * Normal game: chips, small blind, big blind, prize.
   */
  public static int[] basePayouts = new int[4];
  /**
   * One row per tournament round 0..5, holding the same four figures.
   */
  public static int[][] payouts = new int[6][4];
}
