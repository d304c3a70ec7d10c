// @@SKELETON
package com.dw.btime.config.view;

public class BTWebFileChooser {
}
