/*
 * Shows a two-column table of service names and statuses, and updates it while a background job
 * checks each service in turn. start sets the list as the table input and schedules a job. For
 * each service, the job marks it as checking, calls its updateStatus and refreshes its row, and a
 * wait cursor shows during the run. Every widget change from the job goes through asyncExec
 * because the job runs off the UI thread; cancel stops the job between services.
 */
package com.calvetro.servercommons.dialogs.preferences;

import com.calvetro.commons.SharedImages;
import com.calvetro.commons.model.ServiceStatus;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

public class ServicesStatusComposite extends Composite {

	private TableViewer viewer;

	public ServicesStatusComposite(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout());
		viewer = new TableViewer(this,
		        SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
		createColumns();
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		
		final Table table = viewer.getTable();
	    table.setHeaderVisible(true);
	    table.setLinesVisible(true);
	}
	
	private void createColumns() {
		TableViewerColumn colServiceName = new TableViewerColumn(viewer, SWT.NONE);
		colServiceName.getColumn().setWidth(200);
		colServiceName.getColumn().setText("Name");
		colServiceName.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				ServiceStatus serviceStatus = (ServiceStatus) element;
				return serviceStatus.getName();
			}
		});
		
		TableViewerColumn colServiceStatus = new TableViewerColumn(viewer, SWT.NONE);
		colServiceStatus.getColumn().setWidth(200);
		colServiceStatus.getColumn().setText("Status");
		colServiceStatus.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				ServiceStatus serviceStatus = (ServiceStatus) element;
				return serviceStatus.getStatus();
			}
			
			// OK and Fail map to icons by an exact, case-sensitive match. Any other status,
			// including the checking text, shows no icon.
			public Image getImage(Object element) {
				ServiceStatus serviceStatus = (ServiceStatus) element;
				if ("OK".equals(serviceStatus.getStatus()))
					return SharedImages.ACCEPT;
				if ("Fail".equals(serviceStatus.getStatus()))
					return SharedImages.ERROR;
				else
					return null;
			}
		});
	}

	int currentIndex = 0;

	Job checkJob;

	public void start(final List<ServiceStatus> services) {
		viewer.setInput(services);
		checkJob =  Job.create("GPRO Status Check", monitor -> {
	            // One tick per service; each newChild(1) below uses one, so progress reaches its
	            // end after the last service.
	            final SubMonitor subMonitor = SubMonitor.convert(monitor, services.size());
	            
	            try {
	            	showBusy(true);
	            	for (ServiceStatus s : services) {
	            		// Cancellation is seen only between services; an updateStatus already
	            		// under way runs to completion.
	            		if (subMonitor.isCanceled()) {
	            			showBusy(false);
	            			return Status.CANCEL_STATUS;
	            		}
		            	processTodo(subMonitor.newChild(1), s);
	            	}
	            	showBusy(false);
	            } catch (Exception e) {
	                showBusy(false);
	                return Status.error("GPRO Status Check failed", e);
	            }
	
	            if (subMonitor.isCanceled()) {
	                return Status.CANCEL_STATUS;
	            }
	            return Status.OK_STATUS;
	        });
		checkJob.schedule();
	}

	private void processTodo(SubMonitor newChild, final ServiceStatus s) {
		newChild.beginTask(s.getName(), IProgressMonitor.UNKNOWN);
		s.setStatus("Checking ... ");
		syncUI(s);
		// Runs on the job thread, so it may block without freezing the UI. The refresh before it
		// shows the checking text first.
		s.updateStatus();
		syncUI(s);
	}

	private void syncUI(final ServiceStatus s) {
		if (!this.getDisplay().isDisposed()) {
            this.getDisplay().asyncExec(new Runnable() {

                @Override
                public void run() {
            		// refresh(s) re-reads the labels of this element's row only.
            		viewer.refresh(s);
                }
            });
        }
	}

	private void showBusy(final boolean show) {
		getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (show) {
					Cursor cursor = getDisplay().getSystemCursor(SWT.CURSOR_WAIT);
					viewer.getTable().setCursor(cursor);
				} else {
					viewer.getTable().setCursor(null);
				}
			}
		});
	}

	/**
	 * start must have run first, because checkJob is assigned only there.
	 */
	public void cancel() {
		checkJob.cancel();
	}

}
