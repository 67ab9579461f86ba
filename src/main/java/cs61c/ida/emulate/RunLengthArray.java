/*
 * Stores a long int array as a list of runs of equal values, sorted by start index and covering
 * every index from 0 to length-1 with no gaps. It starts as one zero run. get and put find the run
 * holding an index by binary search, and put splits that run and then merges equal neighbours, so
 * adjacent runs keep different values.
 */
package cs61c.ida.emulate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class RunLengthArray {

    private static final class Run implements Comparable<Integer> {

        public int value;
        public int index;
        public int length;

        protected Run(int value, int index, int length) {
            this.value = value;
            this.index = index;
            this.length = length;
        }

        @Override
        public int compareTo(Integer index) {
            if (index >= this.index && index < (this.index + this.length)) {
                return 0;
            } else if (index >= (this.index + this.length)) {
                return -1;
            } else {
                return 1;
            }
        }
    }

    @SuppressWarnings("FieldCanBeLocal")
    public final int length;

    private final List<Run> contents;

    public RunLengthArray(int length) {
        this.contents = new ArrayList<>();
        this.length = length;
        this.contents.add(new Run(0, 0, length));
    }

    public int get(int index) {
        int search = Collections.binarySearch(this.contents, index);
        // Only an index outside 0..length-1 misses every run; get then returns -1 and put does
        // nothing.
        if (search < 0) {
            return -1;
        } else {
            Run run = this.contents.get(search);
            return run.value;
        }
    }

    public void put(int index, int value) {
        int search = Collections.binarySearch(this.contents, index);
        if (search < 0) {
            return;
        }

        Run run = this.contents.get(search);
        int runIndex = run.index;
        int runValue = run.value;
        int headLength = index - runIndex;
        int tailLength = run.length - headLength - 1;

        // Splits the run into a head, the written cell and a tail. Inserting the head last shifts
        // the new cell right by one, hence the increment. For example, putting 5 at index 3 in a
        // zero run of 8 gives runs of 3, 1 and 4.
        this.contents.set(search, new Run(value, index, 1));
        if (tailLength > 0) {
            this.contents.add(search + 1, new Run(runValue, index + 1, tailLength));
        }
        if (headLength > 0) {
            this.contents.add(search, new Run(runValue, runIndex, headLength));
            search += 1;
        }
        mergeAround(search);
    }

    private void mergeAround(int search) {
        // The left run's length is changed in place, and the right neighbour is then compared with
        // the merged run; writing 0 back at index 3 rejoins a single run of 8.
        Run middleRun = this.contents.get(search);
        if (search > 0) {
            Run leftRun = this.contents.get(search - 1);
            if (leftRun.value == middleRun.value) {
                leftRun.length += middleRun.length;
                this.contents.remove(search);
                search -= 1;
                middleRun = leftRun;
            }
        }
        if (search < this.contents.size() - 1) {
            Run rightRun = this.contents.get(search + 1);
            if (rightRun.value == middleRun.value) {
                middleRun.length += rightRun.length;
                this.contents.remove(search + 1);
            }
        }
    }


}
