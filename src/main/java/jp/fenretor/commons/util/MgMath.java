package jp.fenretor.commons.util;

import java.awt.Dimension;

/**
 * 何かのユーティリティ
 * 
 */
public class MgMath {
//------------------------------------------------------------------
// 座標
//------------------------------------------------------------------
    /**
     * 指定されたサイズに対して fitするサイズにする。
     * @param int maxW 収める器の幅。
     * @param int maxH 収める器の高さ。
     * @param int w 収めたいものの幅。
     * @param int h 収めたいものの高さ。
     * @param Dimension retSize fitサイズを返す引数。
     * 
     * @return 引数 retSize もしくは新しく作った Dimension オブジェクトを返す。
     * 
     * @throw IllegalArgumentException 引数に０以下の値が含まれている場合。
     */
    public static final Dimension getFitSize(int maxW, int maxH, int w, int h, Dimension retSize)
    {
        // Zero or negative sizes are rejected here, so the divisions below never divide by zero.
        if((maxW <= 0) || (maxH <= 0) || (w <= 0) || (h <= 0)) {
            throw new IllegalArgumentException(
                    "引数に０以下の値が含まれています maxWH=["+maxW+","+maxH+"] / wh=["+w+","+h+"]");
        }
        double perW = ((double)maxW) / ((double)w);
        double perH = ((double)maxH) / ((double)h);
        
        // Start from the full container size and shrink only the side that would overflow. With
        // equal ratios the container size is returned unchanged.
        if(retSize == null) {
            retSize = new Dimension(maxW, maxH);
        }
        else {
            retSize.width  = maxW;
            retSize.height = maxH;
        }
        // Width is the tighter fit, so width stays maxW and height scales with int truncation:
        // maxW=200, maxH=100, w=400, h=100 gives 200x50.
        if(perW < perH) {
            retSize.height = (h * maxW) / w;
        }
        else if(perW > perH) {
            retSize.width  = (w * maxH) / h;
        }
        return retSize;
    }

    /**
     * 指定されたサイズに対して fitするサイズにする。
     * @param Dimension outSize 収める器のサイズ。
     * @param Dimension inSize 収めたいもののサイズ。
     * @param Dimension retSize fitサイズを返す引数。
     * 
     * @return 引数 retSize もしくは新しく作った Dimension オブジェクトを返す。
     * 
     * @throw NullPointerException outSize, inSize に null を渡さないこと。
     */
    public static final Dimension getFitSize(Dimension outSize, Dimension inSize, Dimension retSize)
    {
        return getFitSize(outSize.width, outSize.height, inSize.width, inSize.height, retSize);
    }

    /**
     * 指定された３つの値から、比例按分値を真数値で求める。
     * @param int base 基準値
     * @param int target 比例按分値
     * @param int value 測定値
     * @return double 按分値
     */
    public static final double getProportion(int base, int target, int value) {
        // Computed in double, so base 0 gives Infinity or NaN rather than an exception. base=72,
        // target=2.54, value=144 gives 5.08.
        return (((double)target) * ((double)value)) / (double)base;
    }
    public static final double getProportion(double base, double target, double value) {
        return (target * value) / base;
    }
    
    /**
     * 比率を求める
     * @param Dimension out 元となる領域
     * @param Dimension in outからみた比率を求めたい領域
     * @return 比率 1.0が等しい、1.0未満は小さい、1.0以上は大きい
     */
    public static final double getRatio(Dimension out, Dimension in)
    {
        // Areas are multiplied as int before the division; in 50x50 against out 100x100 gives
        // 0.25.
        return ((double)(in.width * in.height)) / (out.width * out.height);
    }
    /**
     * 比率を求める
     * @param int outw inを比較したい大きさの幅。
     * @param int outh inを比較したい大きさの高さ。
     * @param int inw 比較されるサイズの幅。
     * @param int inh 比較されるサイズの高さ。
     * @return 比率 1.0が等しい、1.0未満は小さい、1.0以上は大きい
     */
    public static final double getRatio(int outw, int outh, int inw, int inh)
    {
        return ((double)(inw * inh)) / (outw * outh);
    }
//-------------------------------------------------------------------
// 単位変換
//-------------------------------------------------------------------
    public static final int UNIT_KIND_CENTI = 0;
    public static final int UNIT_KIND_INCHI = 1;
    
    /**
     * Indexed by UNIT_KIND_*; any other kind throws ArrayIndexOutOfBoundsException.
     */
    private static final double UNIT_PROPORTION[] = {2.54, 1.0};
    public static double toUnitValue(int kind, double inchPer72)
    {
        // Value times factor over 72: 72 gives 2.54 with UNIT_KIND_CENTI and 1.0 with
        // UNIT_KIND_INCHI.
        return getProportion(72.0, UNIT_PROPORTION[kind], inchPer72);
    }
    public static double toPer72InchValue(int kind, double kindValue)
    {
        // Inverse of toUnitValue: 2.54 with UNIT_KIND_CENTI gives 72.0.
        return getProportion(UNIT_PROPORTION[kind], 72.0, kindValue);
    }
}
