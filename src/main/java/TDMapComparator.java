/*
 * Orders TDMap objects by ascending id, returning -1, 1 or 0; any two instances of this comparator
 * count as equal.
 */
import java.util.Comparator;

class TDMapComparator implements Comparator
{
  public int compare(Object o1, Object o2) // by id
  {
    if (((TDMap) o1).id < ((TDMap) o2).id) return -1;
    else if (((TDMap) o1).id > ((TDMap) o2).id) return 1;
    else return 0;
  }

  public boolean equals(Object o)
  {
    if ((o instanceof TDMapComparator)) return true;
    else return false;
  }
}
