/*
 * Matches the lines of two texts and returns the row pairs that count as the same line in both.
 * analize wraps each line with its row index, sorts both arrays by text, and merge-walks them to
 * find, for each row, the rows of the other text that hold equal text. Rows that pair one to one
 * in both directions seed an ordered list of {row1,row2} pairs. That list is then grown with equal
 * neighbouring lines, pruned until both columns run in order, and filled with equal lines found in
 * the remaining gaps. Each step after the seeding edits that one list in place, so the order of
 * calls in analize matters.
 */
package jp.fenretor.t4m;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

public class LinesAnalizer {
    /**
     * Orders RowString objects by text only. Arrays.sort on objects is stable, so equal lines keep
     * their original row order, and _getSameLines relies on that when it pairs occurrences.
     */
    private Comparator LINE_COMPARATOR = new RowStringComparator();

    /**
     * Each entry of the result is {row in lines1, row in lines2}. If either text is empty, the
     * result is empty.
     */
    public int[][] analize(String[] lines1, String[] lines2) {
        RowString[] rowText1 = new RowString[lines1.length];
        RowString[] rowText2 = new RowString[lines2.length];
        T4MergeMain.printInfo("length=" + lines1.length + "/" + lines2.length);

        for(int i=0; i<rowText1.length; i++) {
            rowText1[i] = new RowString(lines1[i], i);
        }
        for(int i=0; i<rowText2.length; i++) {
            rowText2[i] = new RowString(lines2[i], i);
        }
        // Sorting puts equal lines next to each other, so one linear merge finds every match. The
        // row each RowString carries maps a match back to its place in the original text.
        Arrays.sort(rowText1, LINE_COMPARATOR);
        Arrays.sort(rowText2, LINE_COMPARATOR);
        long t0 = System.currentTimeMillis();

        // Index 0 holds, for each row of lines1, the rows of lines2 with the same text, or null
        // when there are none; index 1 holds the same lookup from the side of lines2.
        List sames[][] = _getSameLines(rowText1, rowText2);
        T4MergeMain.printInfo("行の個数：" + rowText1.length + "/" + rowText2.length);
        List same1[] = sames[0];
        List same2[] = sames[1];
        long t1 = System.currentTimeMillis();
        long t2 = System.currentTimeMillis();

        List uniqueSame = getUniqueLines(same1, same2);
        T4MergeMain.printInfo("単独一致する行の個数：" + uniqueSame.size());
        long t3 = System.currentTimeMillis();

        // Grows the unique seeds into the equal lines directly above and below them before
        // pruning, so repeated lines that sit next to a unique anchor are still matched.
        addBorderLines(uniqueSame, lines1, lines2);
        // Drops crossing pairs so that both columns run in order; addMultiSame depends on this
        // because it only searches between neighbouring pairs.
        deleteReverse(uniqueSame);
        T4MergeMain.printInfo("削除後の行の個数：" + uniqueSame.size());
        long t4 = System.currentTimeMillis();

        addMultiSame(uniqueSame, lines1, lines2);
        long t5 = System.currentTimeMillis();

        if ( T4MergeMain.IS_DEBUG ) {
            for(int i=0; i<uniqueSame.size(); i++) {
                int val[] = (int[]) uniqueSame.get(i);
                T4MergeMain.printInfo("最終結果[" + i + "]-->  [" + val[0] + "," + val[1] + "]");
            }
        }

        // Elapsed milliseconds of each stage, taken from the timestamps above.
        T4MergeMain.printInfo("analize----(t1-t0)=" +( t1 - t0));
        T4MergeMain.printInfo("analize----(t2-t1)=" +( t2 - t1));
        T4MergeMain.printInfo("analize----(t3-t2)=" +( t3 - t2));
        T4MergeMain.printInfo("analize----(t4-t3)=" +( t4 - t3));
        T4MergeMain.printInfo("analize----(t5-t4)=" +( t5 - t4));

        // addMultiSame only inserts a pair inside the gap between its neighbours, so the order
        // left by deleteReverse still holds in the returned array.
        return (int[][]) uniqueSame.toArray(new int[0][0] );
    }

    /**
     * Walks both sorted arrays with two cursors, like a merge: the cursor on the smaller text
     * advances, and on equal text both cursors skip the whole run of that text. The result arrays
     * are indexed by original row.
     */
    private List[][] _getSameLines(RowString[] me, RowString[] you) {
        if ( me.length == 0 || you.length == 0 ) {
            return new List[][] {new List[0], new List[0]};
        }

        List same1[] = new ArrayList[me.length];
        List same2[] = new ArrayList[you.length];

        int r1 = 0;
        int r2 = 0;

        while( true ) {
            // 終了条件
            if ( r1 >= me.length || r2 >= you.length ) {
                break;
            }

            int cmp = me[r1].getText().compareTo(you[r2].getText());
            T4MergeMain.printInfo("me[" + r1 + "] you[" + r2 + "] cmp=" + cmp);
            if ( r1 == 0 && r2 == 0 ) {
                T4MergeMain.printInfo("***** me=[" + me[r1] + "]");
                T4MergeMain.printInfo("***** you=[" + you[r2] + "]");
            }
            if ( cmp == 0 ) {
                // 内容が一致
                List rowNum1 = _getSameRowNumber(me,  r1);
                List rowNum2 = _getSameRowNumber(you, r2);
                T4MergeMain.printInfo(">>> me [" + r1 + ":" + rowNum1.size() + "] row=[" + me[r1].getRow() + "]=" + rowNum1);
                T4MergeMain.printInfo(">>> you[" + r2 + ":" + rowNum2.size() + "] row=[" + you[r2].getRow() + "]=" + rowNum2);
                if ( rowNum1.size() == rowNum2.size() ) {
                    // When the counts match, the k-th occurrence is paired with the k-th. For
                    // example, "a" at rows 1 and 4 of me and rows 0 and 5 of you gives
                    // same1[1]=[0], same1[4]=[5], same2[0]=[1] and same2[5]=[4].
                    for(int i=0; i<rowNum1.size(); i++) {
                        // 同じ個数が存在する場合
                        List row1 = new ArrayList();
                        List row2 = new ArrayList();
                        row1.add(rowNum1.get(i));
                        row2.add(rowNum2.get(i));
                        // me[r1+i].getRow() equals rowNum1.get(i), because the stable sort and the
                        // TreeSet both keep the rows of a run in ascending order.
                        same1[me[r1+i].getRow()]   = row2;
                        same2[you[r2+i].getRow()]  = row1;
                    }
                }
                else {
                    // 同じ個数が存在しない場合
                    for(int i=0; i<rowNum1.size(); i++) {
                        // For example, "b" at row 2 of me and rows 3 and 7 of you gives
                        // same1[2]=[3,7] and same2[3]=same2[7]=[2]. Every row of the run shares
                        // one list object.
                        same1[me[r1+i].getRow()] = rowNum2;
                    }
                    for(int i=0; i<rowNum2.size(); i++) {
                        same2[you[r2+i].getRow()]  = rowNum1;
                    }
                }
                // Skips past both runs, so the next comparison starts on new text.
                r1 += rowNum1.size();
                r2 += rowNum2.size();
            }
            else if ( cmp < 0 ) {
                r1++;
            }
            else {
                r2++;
            }
        }
        return new List[][] {same1, same2};
    }

    /**
     * Returns the rows of the run of equal text that starts at start, in ascending order. The
     * list's size tells the caller how far to advance, and a run of one yields a one-element list.
     */
    private List _getSameRowNumber(RowString[] rowStr, int start) {
        String s = rowStr[start].getText();
        TreeSet sameRows = new TreeSet();
        sameRows.add(rowStr[start].getRowAsInteger());
        for(int i=start+1; i<rowStr.length; i++) {
            int cmp = s.compareTo(rowStr[i].getText());
            if ( cmp != 0 ) {
                break;
            }
            sameRows.add(rowStr[i].getRowAsInteger());
        }
        return new ArrayList(sameRows);
    }

    /**
     * For a row whose match list has several entries, looks up the list of its first match on the
     * other side. If the two lists are the same size, the k-th row listed in list2[r2] is paired
     * with the k-th row listed in list1[i], and each of those rows is left with a single match.
     */
    public void replaceToUnique(List[] list1, List[] list2) {
        for(int i=0; i<list1.length; i++) {
            List rows1 = list1[i];
            if ( rows1 == null || rows1.size() <= 1 ) {
                continue;
            }
            int r2 = ((Integer) rows1.get(0)).intValue();
            List rows2 = list2[r2];
            if ( rows2 == null || rows2.size() != rows1.size() ) {
                continue;
            }

            int pair1[] = _toIntArray(rows2);
            int pair2[] = _toIntArray(rows1);
            _setUnique(list1, pair1, pair2);
            _setUnique(list2, pair2, pair1);
        }

    }
    private int[] _toIntArray(List list) {
        int val[] = new int[list.size()];
        for(int i=0; i<val.length; i++) {
            val[i] = ((Integer) list.get(i)).intValue();
        }
        return val;
    }
    /**
     * idx1 and idx2 must be the same length; the size check in replaceToUnique ensures this.
     */
    private void _setUnique(List[] target, int idx1[], int idx2[]) {
        for(int i=0; i<idx1.length; i++) {
            List list = target[idx1[i]];
            list.clear();
            list.add(new Integer(idx2[i]));
        }
    }


    /**
     * Keeps row i only when it has exactly one match r2 and r2 has exactly one match, which is i.
     * For example, same1[4]=[5] with same2[5]=[4] adds {4,5}. The output is ordered by row of
     * list1 because i ascends.
     */
    public List getUniqueLines(List[] list1, List[] list2) {
        List uniqueList = new ArrayList();
        for(int i=0; i<list1.length; i++) {
            List rows1 = list1[i];
            if ( rows1 == null || rows1.size() != 1 ) {
                continue;
            }
            int r2 = ((Integer) rows1.get(0)).intValue();
            List rows2 = list2[r2];
            if ( rows2 == null || rows2.size() != 1 ) {
                continue;
            }
            int r1 = ((Integer) rows2.get(0)).intValue();
            if ( i == r1 ) {
                if ( T4MergeMain.IS_DEBUG ) T4MergeMain.printInfo("単独：" + r1 + "/" + r2);
                uniqueList.add(new int[] { r1, r2});
            }
        }
        return uniqueList;
    }

    public void addBorderLines(List sameLines, String lines1[], String lines2[]) {
        int i = 0;
        while( i < sameLines.size() ) {
            int target[] = (int[]) sameLines.get(i);

            int up1 = target[0] - 1;
            int up2 = target[1] - 1;
            if ( up1 >= 0 && up2 >= 0 ) {
                // Both neighbour rows must still be unpaired, so that no row ends up in two pairs.
                if ( !_containsRow(sameLines, 0, up1) && !_containsRow(sameLines, 1, up2) ) {
                    String text1 = lines1[up1];
                    String text2 = lines2[up2];
                    if ( text1.equals(text2) ) {
                        sameLines.add(i, new int[] {up1, up2});
                        if ( T4MergeMain.IS_DEBUG ) T4MergeMain.printInfo("隣接追加UP：" + up1 + "/" + up2);
                        // 追加した行をさらに上へ辿るため i は進めない
                        continue;
                    }
                }
            }
            int down1 = target[0] + 1;
            int down2 = target[1] + 1;
            if ( down1 < lines1.length && down2 < lines2.length ) {
                if ( !_containsRow(sameLines, 0, down1) && !_containsRow(sameLines, 1, down2) ) {
                    String text1 = lines1[down1];
                    String text2 = lines2[down2];
                    if ( text1.equals(text2) ) {
                        // Inserted just after i, so the i++ below moves onto the new pair and the
                        // match keeps growing downward.
                        sameLines.add(i + 1, new int[] {down1, down2});
                        if ( T4MergeMain.IS_DEBUG ) T4MergeMain.printInfo("隣接追加DW：" + down1 + "/" + down2);
                    }
                }
            }
            i++;
        }
    }

    /**
     * A linear scan, so the work in addBorderLines grows with the square of the pair count.
     */
    private boolean _containsRow(List list, int index, int val) {
        for(int i=0; i<list.size(); i++) {
            int array[] = (int[]) list.get(i);
            if ( array[index] == val ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Pruning column 0 never breaks the order of column 1, because removing entries cannot create
     * a reversal; column 1 is then pruned the same way.
     */
    public void deleteReverse(List list) {
        deleteReverse(list, 0);
        deleteReverse(list, 1);
    }

    /**
     * At each drop in column my, compares the earlier block of larger values with the later block
     * of smaller values and removes the shorter one. For example, with column values [1,5,6,2,3,7]
     * and n=3, bidx=1, blen=2, aidx=5 and alen=2; the tie removes the later block, which leaves
     * [1,5,6,7].
     */
    public void deleteReverse(List list, int my) {
        T4MergeMain.printInfo("deleteReverse ---[" + my + "]---");
        int n=1;
        while( n < list.size() ) {
            int v1 = ((int[]) list.get(n-1))[my];
            int v2 = ((int[]) list.get(n))[my];
            if ( T4MergeMain.IS_DEBUG ) T4MergeMain.printInfo("deleteReverse [" + n + "]:[" + v1 + "] <-->[" + v2 + "]");
            if ( v1 > v2 ) {
                T4MergeMain.printInfo("deleteReverse 逆転！[" + my + "][" + n + "]");
                int bidx = getBeforeIndex(list, my, n);
                int blen = n - bidx;

                int aidx = getAfterIndex(list, my, n);
                int alen = aidx - n;

                T4MergeMain.printInfo("deleteReverse bidx=[" + bidx + "] blen=[" + blen + "] aidx=[" + aidx + "] alen=[" + alen + "]");

                // On a tie the later block is the one removed.
                if ( blen < alen ) {
                    T4MergeMain.printInfo("deleteReverse 前を削除");
                    for(int i=0; i<blen; i++) {
                        list.remove(bidx);
                    }
                    // Steps back so the entry now in front of the gap is compared, but not below
                    // 1, since each comparison needs an entry n-1.
                    n = Math.max(n-blen, 1);
                }
                else {
                    T4MergeMain.printInfo("deleteReverse 後ろを削除");
                    for(int i=0; i<alen; i++) {
                        list.remove(n);
                    }
                    // nは加算しなくてもok
                }
            }
            else {
                n++;
            }
        }
    }

    /**
     * Walks back from n while the earlier value is at least the value at n, and returns the first
     * index of that block.
     */
    private int getBeforeIndex(List list, int my, int n) {
        int v = ((int[]) list.get(n))[my];
        while( n > 0 ) {
            int w = ((int[]) list.get(n-1))[my];
            if ( w < v ) {
                break;
            }
            n--;
        }
        return n;
    }

    /**
     * Walks forward from n while the value is at most the one at n-1, and returns the index just
     * past that block.
     */
    private int getAfterIndex(List list, int my, int n) {
        int v = ((int[]) list.get(n-1))[my];
        while( n < list.size() ) {
            int w = ((int[]) list.get(n))[my];
            if ( w > v ) {
                break;
            }
            n++;
        }
        return n;
    }

    /**
     * Searches each gap between neighbouring pairs, including the gap before the first pair and
     * the one after the last, for the first equal line pair inside it.
     */
    public void addMultiSame(List sameLines, String lines1[], String lines2[]) {
        for(int n=0; n<=sameLines.size(); n++) {
          // An exception is logged for the current gap only; the loop goes on to the next gap.
          try {
            // The sentinels {-1,-1} and {lines1.length, lines2.length} let the first and last gaps
            // reach both ends of each text.
            int pair1[] = n > 0 ? (int[]) sameLines.get(n-1) : new int[] {-1, -1};
            int pair2[] = n < sameLines.size() ? (int[]) sameLines.get(n) : new int[] {lines1.length, lines2.length};

            if ( T4MergeMain.IS_DEBUG ) T4MergeMain.printInfo("@@@ [" + pair1[0] + "," + pair1[1] + "]-[" + pair2[0] + "," + pair2[1] + "]");

            loop1 :
            for(int i=pair1[0]+1; i<pair2[0]; i++) {
                String me = lines1[i];
                if ( me != null ) {
                    for(int j=pair1[1]+1; j<pair2[1]; j++) {
                        String you = lines2[j];
                        if ( you != null && me.equals(you) ) {
                            // The loop bound is read again after the insert, so the next pass
                            // searches from the new pair down to the old pair n. Each gap is
                            // filled one pair at a time, moving down.
                            sameLines.add(n, new int[] {i, j});
                            break loop1;
                        }
                    }
                }
            }
          }
          catch(Exception e) {
              T4MergeMain.printInfo("n=[" + n + "]");
              e.printStackTrace();
          }
        }
    }

    /**
     * Compares by text only and returns 0 at once when both arguments are the same object.
     */
    private class RowStringComparator implements Comparator {
        public boolean equals(Object obj) {
            return false;
        }
        public int compare(Object o1, Object o2) {
            if ( o1 == o2 ) {
                return 0;
            }
            String s1 = ((RowString) o1).getText();
            String s2 = ((RowString) o2).getText();

            return s1.compareTo(s2);
        }
    }
}
