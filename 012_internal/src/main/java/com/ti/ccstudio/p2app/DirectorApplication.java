package com.ti.ccstudio.p2app;

import com.ti.ccstudio.app.center.internal.CCSAppCenter;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.engine.IProfileRegistry;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.metadata.Version;
import org.eclipse.equinox.p2.operations.InstallOperation;
import org.eclipse.equinox.p2.operations.ProfileModificationJob;
import org.eclipse.equinox.p2.operations.ProvisioningJob;
import org.eclipse.equinox.p2.operations.ProvisioningSession;
import org.eclipse.equinox.p2.query.IQuery;
import org.eclipse.equinox.p2.query.IQueryResult;
import org.eclipse.equinox.p2.query.QueryUtil;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepository;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepositoryManager;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * The p2 director of the App Center: lists the installable units of repositories and of the
 * running profile, and prepares their installation. Repositories and units are given as
 * comma-separated strings; a unit is "id" or "id/version".
 */
public class DirectorApplication {

	private DirectorApplication() {
	}

	/**
	 * Returns null when no provisioning agent is registered. Every caller then returns an empty
	 * array or null.
	 */
	private static IProvisioningAgent getAgent() {
		BundleContext context = CCSAppCenter.getDefault().getBundle().getBundleContext();
		ServiceReference<IProvisioningAgent> ref = context.getServiceReference(IProvisioningAgent.class);
		return ref != null ? context.getService(ref) : null;
	}

	/**
	 * A null string gives an empty list, and blank entries are dropped: " a, ,b " gives [a, b].
	 */
	private static List<String> split(String list) {
		List<String> ret = new ArrayList<String>();
		if (list != null) {
			for (String s : list.split(",")) { //$NON-NLS-1$
				s = s.trim();
				if (s.length() > 0)
					ret.add(s);
			}
		}
		return ret;
	}

	/**
	 * An entry that is not a valid URI is logged and left out, and the rest are kept.
	 */
	private static List<URI> toURIs(String reposStr) {
		List<URI> uris = new ArrayList<URI>();
		for (String repo : split(reposStr)) {
			try {
				uris.add(new URI(repo));
			} catch (Exception e) {
				CCSAppCenter.log("Invalid repository " + repo, e); //$NON-NLS-1$
			}
		}
		return uris;
	}

	/**
	 * "id" selects the latest version found, and "id/1.0.0" selects exactly 1.0.0. A malformed
	 * version throws, and the caller's catch then skips that whole repository.
	 */
	private static IQuery<IInstallableUnit> toQuery(String iu) {
		int slash = iu.indexOf('/');
		if (slash < 0)
			return QueryUtil.createLatestQuery(QueryUtil.createIUQuery(iu));
		return QueryUtil.createIUQuery(iu.substring(0, slash), Version.create(iu.substring(slash + 1)));
	}

	/**
	 * Returns the units of the given ids found in the repositories; an empty or null unit list
	 * returns every unit of the repositories. Repositories that cannot be loaded are skipped.
	 */
	public static IInstallableUnit[] listIUsFoundInRepos(String reposStr, String iusStr) {
		List<IInstallableUnit> found = new ArrayList<IInstallableUnit>();
		IProvisioningAgent agent = getAgent();
		if (agent == null)
			return new IInstallableUnit[0];
		IMetadataRepositoryManager manager = (IMetadataRepositoryManager) agent.getService(IMetadataRepositoryManager.SERVICE_NAME);
		List<String> ius = split(iusStr);
		for (URI uri : toURIs(reposStr)) {
			try {
				IMetadataRepository repo = manager.loadRepository(uri, new NullProgressMonitor());
				if (ius.isEmpty()) {
					// A unit present in several repositories is added once per repository.
					// install2 removes these duplicates.
					found.addAll(repo.query(QueryUtil.createIUAnyQuery(), null).toUnmodifiableSet());
				} else {
					for (String iu : ius) {
						found.addAll(repo.query(toQuery(iu), null).toUnmodifiableSet());
					}
				}
			} catch (Exception e) {
				CCSAppCenter.log("Unable to load repository " + uri, e); //$NON-NLS-1$
			}
		}
		return found.toArray(new IInstallableUnit[found.size()]);
	}

	/**
	 * Returns the root units installed in the running profile.
	 */
	public static IInstallableUnit[] listInstalledRootIUs() {
		IProvisioningAgent agent = getAgent();
		if (agent == null)
			return new IInstallableUnit[0];
		IProfileRegistry registry = (IProfileRegistry) agent.getService(IProfileRegistry.SERVICE_NAME);
		IProfile profile = registry != null ? registry.getProfile(IProfileRegistry.SELF) : null;
		if (profile == null)
			return new IInstallableUnit[0];
		IQueryResult<IInstallableUnit> roots = profile.query(QueryUtil.createIUAnyQuery(), null);
		List<IInstallableUnit> ret = new ArrayList<IInstallableUnit>();
		for (IInstallableUnit iu : roots.toUnmodifiableSet()) {
			// Only units whose root property is "true" are returned, not the units they pulled in.
			if (Boolean.parseBoolean(profile.getInstallableUnitProperty(iu, IProfile.PROP_PROFILE_ROOT_IU)))
				ret.add(iu);
		}
		return ret.toArray(new IInstallableUnit[ret.size()]);
	}

	/**
	 * Resolves the installation of the units from the repositories into the running profile and
	 * returns its job, or null when it cannot be resolved (the log then tells why).
	 */
	public static ProfileModificationJob install2(String reposStr, String iusStr, IProgressMonitor monitor) {
		IProvisioningAgent agent = getAgent();
		if (agent == null)
			return null;
		// The set drops duplicate units found in more than one repository.
		Set<IInstallableUnit> units = new java.util.HashSet<IInstallableUnit>(java.util.Arrays.asList(listIUsFoundInRepos(reposStr, iusStr)));
		if (units.isEmpty())
			return null;
		InstallOperation operation = new InstallOperation(new ProvisioningSession(agent), units);
		List<URI> repos = toURIs(reposStr);
		// The same URIs serve as metadata and artifact sources, so resolution and downloads use
		// only the given repositories.
		operation.getProvisioningContext().setMetadataRepositories(repos.toArray(new URI[repos.size()]));
		operation.getProvisioningContext().setArtifactRepositories(repos.toArray(new URI[repos.size()]));
		IStatus status = operation.resolveModal(monitor);
		// Warnings and infos still go on to produce a job.
		if (status.getSeverity() == IStatus.ERROR || status.getSeverity() == IStatus.CANCEL) {
			// the log tells why: what the resolution found missing
			CCSAppCenter.getDefault().getLog().log(status);
			return null;
		}
		ProvisioningJob job = operation.getProvisioningJob(monitor);
		// Any other kind of job is reported as null, the same as a failure.
		return job instanceof ProfileModificationJob ? (ProfileModificationJob) job : null;
	}
}
