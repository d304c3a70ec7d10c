// @@SKELETON
package unnamed;

public class IfdTagSet {
}
