/*
 * Orders TDMap objects lexicographically by their tdm entries, deciding at the first index where
 * the values differ.
 */
import java.util.Comparator;

class TDMapLexComparator implements Comparator
{
  public int compare(Object o1, Object o2)
  {
    TDMap t1 = (TDMap) o1;
    TDMap t2 = (TDMap) o2;
   
    int k = 0;
    // Walks the length of t1's array, so t2 needs at least as many entries; all-equal arrays
    // return 0.
    for (k = 0; k < t1.tdm.length; k++)
      {
        if ((t1.tdm[k].compareTo(t2.tdm[k])) == -1) return -1;
        else if ((t1.tdm[k].compareTo(t2.tdm[k])) == 1) return 1;
      }
    return 0;

  }

  public boolean equals(Object o)
  {
    if ((o instanceof TDMapLexComparator)) return true;
    else return false;
  }
}
