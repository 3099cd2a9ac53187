// Stand-in for the platform designer's organization constants; its implementers use none of them.
package com.gallarel.client.designerhelper;

public interface OrganizationConstants {
}
