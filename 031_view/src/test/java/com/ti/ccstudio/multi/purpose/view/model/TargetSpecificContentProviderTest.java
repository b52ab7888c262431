/*
 * Fills the plugin's shared contribution map with two entries, one limited to TMS320C64XX and one
 * with no targets. It then checks the labels that a fresh provider lists at the root.
 */
package com.ti.ccstudio.multi.purpose.view.model;

import static org.junit.Assert.assertEquals;

import com.ti.ccstudio.multi.purpose.view.TargetSpecificPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The Control Panel's list: with no target selected it shows the contributions for every target,
 * not those for particular targets.
 */
public class TargetSpecificContentProviderTest
{
  @Test
  public void listsOnlyGenericContributionsWithoutASelectedTarget()
  {
    ContributorDetails generic = new ContributorDetails(null, "Generic Page", (ContributorDetails.DataBaseDetails) null);
    ContributorDetails c6000 = new ContributorDetails(null, "C6000 Page", (ContributorDetails.DataBaseDetails) null);
    c6000.setSupportedTargets(new ArrayList<String>(Arrays.asList("TMS320C64XX")));
    Map<String, ContributorDetails> items = new LinkedHashMap<String, ContributorDetails>();
    // The C6000 page goes in first, so a result of only Generic Page shows that the C6000 page was
    // left out and not just sorted after it.
    items.put(c6000.getName(), c6000);
    items.put(generic.getName(), generic);
    // Replaces the plugin-wide map that the provider's list is built from.
    TargetSpecificPlugin.setContributedItems(items);

    TargetSpecificContentProvider provider = new TargetSpecificContentProvider();
    List<String> labels = new ArrayList<String>();
    for (Object node : provider.getElements(TargetSpecificContentProvider.ROOT_NODE))
      labels.add(((MPViewTreeNode) node).getLabel());
    assertEquals("[Generic Page]", labels.toString());
  }
}
